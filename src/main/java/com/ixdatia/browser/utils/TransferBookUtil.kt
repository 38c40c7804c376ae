package com.ixdatia.browser.utils

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.util.regex.Pattern

/**
 * Splitting a local TXT book into chapter files (see TransBookAction).
 */
object TransferBookUtil {
    /** A chapter that no heading ends is cut after this many characters. */
    const val MAX_CHAPTER_LENGTH = 8000

    private val patterns = arrayOf(
        Pattern.compile("^\\s*第[0-9零〇一二两三四五六七八九十百千万]+[章节回卷集部篇].{0,30}$"),
        Pattern.compile("^\\s*(?i)chapter\\s*[0-9]+.{0,30}$")
    )

    /** The first heading pattern that matches a line of the file, or null when none does. */
    fun checkChapterType(file: File): Pattern? {
        val charset = Charset.forName(FileUtils.getCharset(file.absolutePath))
        InputStreamReader(FileInputStream(file), charset).buffered().use { reader ->
            for (line in reader.lineSequence()) {
                patterns.firstOrNull { it.matcher(line).matches() }?.let { return it }
            }
        }
        return null
    }

    /**
     * Closes the open chapter file, opens the file of the next chapter of book and adds it to the
     * catalog under name.
     */
    fun startChapter(fos: kotlin.jvm.internal.Ref.ObjectRef<OutputStreamWriter?>,
                     catalogList: MutableList<BookCatalogs.BookCatalog>, book: Books.Book, name: String) {
        fos.element?.flush()
        fos.element?.close()
        val catalog = BookCatalogs.BookCatalog()
        catalog.index = catalogList.size + 1
        catalog._id = catalog.index
        catalog.name = name
        catalog.isvip = 0
        catalogList.add(catalog)
        val file = FileUtils.getChapterFile(book.book_id, catalog.index)
        file.parentFile?.mkdirs()
        fos.element = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
    }
}

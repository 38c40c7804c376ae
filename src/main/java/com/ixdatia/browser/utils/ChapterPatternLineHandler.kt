package com.ixdatia.browser.utils

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import java.io.OutputStreamWriter
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * For a TXT with chapter headings: each line matching pattern starts a chapter named by that
 * line; text before the first heading goes into a chapter named "序".
 */
class ChapterPatternLineHandler(
    private val pattern: Pattern,
    private val fos: Ref.ObjectRef<OutputStreamWriter?>,
    private val catalogList: MutableList<BookCatalogs.BookCatalog>,
    private val book: Books.Book
) : (String) -> Unit {
    override fun invoke(line: String) {
        if (pattern.matcher(line).matches()) {
            TransferBookUtil.startChapter(fos, catalogList, book, line.trim())
            return
        }
        if (fos.element == null) {
            if (line.isBlank()) return
            TransferBookUtil.startChapter(fos, catalogList, book, "序")
        }
        fos.element?.write(line + "\n")
    }
}

/*
 * Called once per line; the Ref holders fos and currentChapterLen, shared with the caller, carry
 * the open writer and the running length across calls.
 */
package com.ixdatia.browser.utils

import com.ixdatia.browser.bean.BookCatalogs
import com.ixdatia.browser.bean.Books
import java.io.OutputStreamWriter
import kotlin.jvm.internal.Ref

/**
 * For a TXT without chapter headings: writes lines into chapters of about
 * TransferBookUtil.MAX_CHAPTER_LENGTH characters, named "第N节".
 */
class ChapterLineHandler(
    private val fos: Ref.ObjectRef<OutputStreamWriter?>,
    private val catalogList: MutableList<BookCatalogs.BookCatalog>,
    private val book: Books.Book,
    private val currentChapterLen: Ref.IntRef
) : (String) -> Unit {
    override fun invoke(line: String) {
        // The limit is checked before writing, so a chapter may overrun by one line: at a limit of
        // 3000, 2990 plus a 20-character line and its newline gives 3011, and the next line starts
        // a new chapter.
        if (fos.element == null || currentChapterLen.element >= TransferBookUtil.MAX_CHAPTER_LENGTH) {
            TransferBookUtil.startChapter(fos, catalogList, book, "第${catalogList.size + 1}节")
            currentChapterLen.element = 0
        }
        fos.element?.write(line + "\n")
        currentChapterLen.element += line.length + 1
    }
}

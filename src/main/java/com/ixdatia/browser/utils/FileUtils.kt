package com.ixdatia.browser.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.text.DecimalFormat

/**
 * File helpers for books, chapters and fonts. Paths come from DownloadPaths.
 */
object FileUtils {

    @JvmStatic
    fun createRootPath(context: Context): String = DownloadPaths.getBasePath(context)

    @JvmStatic
    fun createOldRootPath(context: Context): String = DownloadPaths.getOldBasePath(context)

    @JvmStatic
    fun getFontFile(font: String?): File? = DownloadPaths.getFontFile(font)

    @JvmStatic
    fun getBookDir(bookId: Int): File? = DownloadPaths.getBookDir(bookId)

    @JvmStatic
    fun createBookDir(bookId: Int): File = DownloadPaths.getBookDir(bookId).apply { mkdirs() }

    @JvmStatic
    fun getChapterPath(bookId: Int, chapter: Int): String = DownloadPaths.getChapterPath(bookId, chapter)

    @JvmStatic
    fun getChapterFile(bookId: Int, chapter: Int): File = File(getChapterPath(bookId, chapter))

    @JvmStatic
    fun loadStringFromFile(path: String?): String? = DownloadPaths.readContent(path)

    @JvmStatic
    fun getFile(path: String): File = File(path)

    @JvmStatic
    fun deleteDir(dir: File?) {
        dir?.deleteRecursively()
    }

    /** Total size of the files under dir, e.g. "0B", "512B", "1.5KB", "2.25MB". */
    @JvmStatic
    fun getDirSize(dir: File?): String {
        val bytes = dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
        val df = DecimalFormat("#.##")
        return when {
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> df.format(bytes / 1024.0) + "KB"
            bytes < 1024 * 1024 * 1024 -> df.format(bytes / 1024.0 / 1024.0) + "MB"
            else -> df.format(bytes / 1024.0 / 1024.0 / 1024.0) + "GB"
        }
    }

    /**
     * The charset of a text file: from its byte-order mark, else "UTF-8" when its first 8 KB are
     * valid UTF-8, else "GBK".
     */
    @JvmStatic
    fun getCharset(path: String): String {
        val head = ByteArray(8192)
        val n = FileInputStream(path).use { it.read(head) }
        if (n <= 0) return "UTF-8"
        if (n >= 3 && head[0] == 0xEF.toByte() && head[1] == 0xBB.toByte() && head[2] == 0xBF.toByte()) return "UTF-8"
        if (n >= 2 && head[0] == 0xFF.toByte() && head[1] == 0xFE.toByte()) return "UTF-16LE"
        if (n >= 2 && head[0] == 0xFE.toByte() && head[1] == 0xFF.toByte()) return "UTF-16BE"
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        // A multi-byte character cut at the end of the sample is not an error.
        val maxCut = if (n == head.size) 3 else 0
        for (cut in 0..maxCut) {
            try {
                decoder.reset().decode(ByteBuffer.wrap(head, 0, n - cut))
                return "UTF-8"
            } catch (e: CharacterCodingException) {
            }
        }
        return "GBK"
    }
}

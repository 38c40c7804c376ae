package com.ixdatia.browser.utils

import android.content.Context
import android.os.Environment
import com.ixdatia.browser.AppConstants
import java.io.File

/**
 * Where downloads and cached text live: AppConstants' folders under getBasePath. FileUtils hands
 * its path questions here, so both name the same files.
 */
object DownloadPaths {

    /** The app's external files folder, or its internal one when there is no external storage. */
    @JvmStatic
    fun getBasePath(context: Context): String {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        return dir.absolutePath
    }

    /** The shared external storage root, where older versions kept their data. */
    @JvmStatic
    fun getOldBasePath(context: Context): String = Environment.getExternalStorageDirectory().absolutePath

    private fun dir(path: String): File = File(path).apply { mkdirs() }

    /** The upgrade package written by UpgradeService. */
    @JvmStatic
    fun getApkFile(): File = File(dir(AppConstants.dataPath), "upgrade.apk")

    /** The file a font downloads into before it is renamed to getFontFile(type). */
    @JvmStatic
    fun getFontTempFile(): File = File(dir(AppConstants.fontPath), "font.tmp")

    /** The downloaded font of the given FontManager type, e.g. .../xdata/font/MIAOWU. */
    @JvmStatic
    fun getFontFile(type: String?): File? {
        if (type.isNullOrEmpty()) return null
        return File(dir(AppConstants.fontPath), type)
    }

    @JvmStatic
    fun getBookDir(bookId: Int): File = File(AppConstants.bookPath + bookId)

    /** The cached text of chapter (1-based index) of a book. */
    @JvmStatic
    fun getChapterPath(bookId: Int, chapter: Int): String = File(getBookDir(bookId), "$chapter.txt").absolutePath

    /** The whole file as UTF-8 text, or null when it can't be read. */
    @JvmStatic
    fun readContent(path: String?): String? {
        val file = File(path ?: return null)
        return if (file.isFile) try { file.readText() } catch (e: Exception) { null } else null
    }
}

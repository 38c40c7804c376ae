/*
 * Handles the reader's font choice: it maps fixed font keys to display names and download entries,
 * checks whether a font can be used, and turns a key into a Typeface passed to a callback. The
 * chosen key is kept in AppPrefs through getCurrentFont and setCurrentFont, and isSelected
 * compares against it. loadFont stores each Typeface it creates in a field of this object, so
 * later calls reuse that shared state.
 */
package com.ixdatia.browser.manager

import android.graphics.Typeface
import android.text.TextUtils
import com.ixdatia.browser.bean.FontData
import com.ixdatia.browser.utils.FileUtils

/**
 * 字体管理
 */
object FontManager {
    /**
     * These keys are stored in AppPrefs and passed to FileUtils.getFontFile; XITONG and
     * SIYUAN_HEITI need no file, while every other key needs its downloaded file.
     */
    val XITONG = "XITONG"
    val SIYUAN_HEITI = "SIYUAN_HEITI"
    val FANGZHENG_XINKAI = "FANGZHENG_XINKAI"
    val FANGZHENG_XINSONG = "FANGZHENG_XINSONG"
    val FANGZHENG_ZHUNYUAN = "FANGZHENG_ZHUNYUAN"
    val YAPI = "YAPI"
    val MIAOWU = "MIAOWU"
    val WENQUANYI = "WENQUANYI"
    val HUAKANGSHAONV = "HUAKANGSHAONV"

    /**
     * Typeface cache filled on first use, one field per non-system key. A null field means the
     * font is not loaded yet or its file was absent, so loadFont checks the file again on the next
     * call.
     */
    var ht: Typeface? = null
    var xk: Typeface? = null
    var xs: Typeface? = null
    var zy: Typeface? = null
    var yp: Typeface? = null
    var mw: Typeface? = null
    var wqy: Typeface? = null
    var hksn: Typeface? = null

    fun isExist(font: String): Boolean {
        // The two built-in keys count as present without touching disk; a null file from
        // getFontFile gives false.
        return if (font == XITONG || font == SIYUAN_HEITI) {
            true
        } else {
            val file = FileUtils.getFontFile(font)
            file?.exists() ?: false
        }
    }

    fun isSelected(font: String): Boolean {
        // This goes through getCurrentFont, so when no preference is stored only XITONG is
        // selected.
        return getCurrentFont() == font
    }

    /**
     * 加载字体，加载好了回调
     */
    fun loadFont(font: String, callback: (typeface: Typeface) -> Unit) {
        // This stays null for an unknown key or a missing file, and in that case the callback is
        // never called.
        var typeface: Typeface? = null
        try {
            if (font == XITONG) {
                typeface = Typeface.DEFAULT // 系统默认字体
            } else if (font == SIYUAN_HEITI) { // 内置
                if (ht == null) {
                    // Built from the system sans-serif face in bold rather than from a file.
                    ht = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                typeface = ht
            } else if (font == FANGZHENG_XINKAI) {
                if (xk == null) {
                    // Each file-backed branch follows this pattern: load once from the file if it
                    // exists, then reuse the cached field.
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        xk = Typeface.createFromFile(file)
                    }
                }
                typeface = xk
            } else if (font == FANGZHENG_XINSONG) {
                if (xs == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        xs = Typeface.createFromFile(file)
                    }
                }
                typeface = xs
            } else if (font == FANGZHENG_ZHUNYUAN) {
                if (zy == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        zy = Typeface.createFromFile(file)
                    }
                }
                typeface = zy
            } else if (font == YAPI) {
                if (yp == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        yp = Typeface.createFromFile(file)
                    }
                }
                typeface = yp
            } else if (font == MIAOWU) {
                if (mw == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        mw = Typeface.createFromFile(file)
                    }
                }
                typeface = mw
            } else if (font == WENQUANYI) {
                if (wqy == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        wqy = Typeface.createFromFile(file)
                    }
                }
                typeface = wqy
            } else if (font == HUAKANGSHAONV) {
                if (hksn == null) {
                    val file = FileUtils.getFontFile(font)
                    if (file != null && file.exists()) {
                        hksn = Typeface.createFromFile(file)
                    }
                }
                typeface = hksn
            }
        } catch (e: Exception) {
            // Any failure, such as createFromFile rejecting the file, yields the default face; the
            // cache field stays null, so a later call tries again.
            typeface = Typeface.DEFAULT // 系统默认字体
        }
        if (typeface != null) {
            // Runs synchronously on the caller's thread before loadFont returns.
            callback(typeface)
        }
    }

    fun getName(font: String): String {
        // Unknown keys keep this default system-font name.
        var displayName = "系统字体"
        if (font == XITONG) {
            displayName = "系统字体"
        } else if (font == SIYUAN_HEITI) {
            displayName = "思源黑体"
        } else if (font == FANGZHENG_XINKAI) {
            displayName = "方正新楷"
        } else if (font == FANGZHENG_XINSONG) {
            displayName = "方正新宋"
        } else if (font == FANGZHENG_ZHUNYUAN) {
            displayName = "方正准圆体"
        } else if (font == YAPI) {
            displayName = "雅痞体"
        } else if (font == MIAOWU) {
            displayName = "方正喵呜体"
        } else if (font == WENQUANYI) {
            displayName = "文泉驿微米黑"
        } else if (font == HUAKANGSHAONV) {
            displayName = "华康少女"
        }
        return displayName
    }

    fun getCurrentFont(): String {
        val fontValue = AppPrefs.getReadFont()
        // A null or empty stored value means the system font.
        return if (TextUtils.isEmpty(fontValue)) XITONG else fontValue
    }

    fun setCurrentFont(font: String) {
        // Stores the key as given; nothing checks that its file exists.
        AppPrefs.setReadFont(font)
    }

    // 字体列表在此写死
    fun getFontData(): List<FontData> {
        // List order is display order; the two built-in fonts use the constructor without a
        // download address.
        val fontData = mutableListOf<FontData>()
        fontData.add(FontData(getName(XITONG), XITONG))
        fontData.add(FontData(getName(SIYUAN_HEITI), SIYUAN_HEITI))
        fontData.add(FontData(getName(MIAOWU), MIAOWU, "http://static.fontcdn.example/fonts/fzmiaowuti.ttf"))
        fontData.add(FontData(getName(FANGZHENG_XINKAI), FANGZHENG_XINKAI, "http://static.fontcdn.example/fonts/fzxinkaiti.ttf"))
        fontData.add(FontData(getName(FANGZHENG_XINSONG), FANGZHENG_XINSONG, "http://static.fontcdn.example/fonts/fzxinshusong.ttf"))
        fontData.add(FontData(getName(YAPI), YAPI, "http://static.fontcdn.example/fonts/yapiti.ttf"))
        fontData.add(FontData(getName(FANGZHENG_ZHUNYUAN), FANGZHENG_ZHUNYUAN, "http://static.fontcdn.example/fonts/fzzhunyuanti.ttf"))
        fontData.add(FontData(getName(HUAKANGSHAONV), HUAKANGSHAONV, "http://static.fontcdn.example/fonts/huakangshaonv.ttc"))

        fontData.add(FontData(getName(WENQUANYI), WENQUANYI, "http://static.fontcdn.example/fonts/wqywmh.ttf"))
        return fontData
    }
}

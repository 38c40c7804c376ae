package com.ixdatia.browser.utils

/**
 * The three stores AppPrefs reads and writes. They are the files PrefsProvider opens (p1, p2,
 * mainCache), so AppPrefs and PrefsManager see the same values under the same keys.
 */
object PrefStores {
    @JvmField
    val SettingsStore = Store(PrefsProvider.p1)
    @JvmField
    val UserStore = Store(PrefsProvider.p2)
    @JvmField
    val CacheStore = Store(PrefsProvider.mainCache)

    class Store(private val prefs: PrefsProvider.Prefs) {
        // A null value removes the key, as SharedPreferences does.
        fun putString(key: String, value: String?) {
            prefs.editor.putString(key, value).commit()
        }

        fun getString(key: String): String = prefs.getString(key)

        fun getStringOrDefault(key: String, defaultVal: String): String = prefs.getString(key, defaultVal)

        fun putBoolean(key: String, value: Boolean) {
            prefs.putBoolean(key, value)
        }

        fun getBoolean(key: String, defaultVal: Boolean): Boolean = prefs.getBoolean(key, defaultVal)

        fun getFlag(key: String): Boolean = prefs.getBoolean(key)

        fun putInt(key: String, value: Int) {
            prefs.putInt(key, value)
        }

        fun getInt(key: String, defaultVal: Int): Int = prefs.getInt(key, defaultVal)

        fun putLong(key: String, value: Long) {
            prefs.putLong(key, value)
        }

        fun getLong(key: String): Long = prefs.getLong(key)

        fun getLongOrDefault(key: String, defaultVal: Long): Long = prefs.getLong(key, defaultVal)

        fun putFloat(key: String, value: Float) {
            prefs.putFloat(key, value)
        }

        fun getFloat(key: String, defaultVal: Float): Float = prefs.getFloat(key, defaultVal)

        fun remove(key: String) {
            prefs.remove(key)
        }
    }
}

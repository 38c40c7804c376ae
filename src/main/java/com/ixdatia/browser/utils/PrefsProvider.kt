/*
 * Wraps named SharedPreferences files in Prefs objects with typed getters that fall back to a
 * default, putters that commit at once and return the same Prefs for chaining, and helpers that
 * store serialized objects as Base64 text. PrefsProvider exposes three fixed stores. Each Prefs
 * keeps one Editor for its lifetime, so every write to a store goes through it and is committed
 * before the call returns.
 */
package com.ixdatia.browser.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.ixdatia.browser.XsApp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException

/**
 * Kotlin initializes this object on first access and builds all three stores then, so that access
 * must come after XsApp.getInstance() can supply a context.
 */
object PrefsProvider {

    @JvmField
    val p1 = Prefs("pzzs_prefs")
    @JvmField
    val p2 = Prefs("pzzs_prefs2")
    @JvmField
    val mainCache = Prefs("pzzs_main_cache")

    class Prefs(name: String) {
        val context: XsApp
        val prefs: SharedPreferences
        val editor: SharedPreferences.Editor

        // MODE_PRIVATE keeps the file private to this app; the editor is created once here and
        // reused by every put, remove and clear.
        init {
            context = XsApp.getInstance()
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            editor = prefs.edit()
        }

        fun getBoolean(key: String, defaultVal: Boolean): Boolean {
            return prefs.getBoolean(key, defaultVal)
        }

        fun getBoolean(key: String): Boolean {
            return prefs.getBoolean(key, false)
        }

        // The Elvis fallback turns a null from getString into the default, so callers always get a
        // non-null String; the one-argument form falls back to an empty string.
        fun getString(key: String, defaultVal: String): String {
            return prefs.getString(key, defaultVal) ?: defaultVal
        }

        fun getString(key: String): String {
            return prefs.getString(key, "") ?: ""
        }

        fun getInt(key: String, defaultVal: Int): Int {
            return prefs.getInt(key, defaultVal)
        }

        fun getInt(key: String): Int {
            return prefs.getInt(key, 0)
        }

        fun getFloat(key: String, defaultVal: Float): Float {
            return prefs.getFloat(key, defaultVal)
        }

        fun getFloat(key: String): Float {
            return prefs.getFloat(key, 0f)
        }

        fun getLong(key: String, defaultVal: Long): Long {
            return prefs.getLong(key, defaultVal)
        }

        fun getLong(key: String): Long {
            return prefs.getLong(key, 0)
        }

        fun getAll(): Map<String, *> {
            return prefs.all
        }

        fun exists(key: String): Boolean {
            return prefs.contains(key)
        }

        // commit() writes to disk synchronously before returning, and returning this lets calls
        // chain, e.g. putInt("a", 1).putBoolean("b", true).
        fun putString(key: String, value: String): Prefs {
            editor.putString(key, value)
            editor.commit()
            return this
        }

        fun putInt(key: String, value: Int): Prefs {
            editor.putInt(key, value)
            editor.commit()
            return this
        }

        fun putFloat(key: String, value: Float): Prefs {
            editor.putFloat(key, value)
            editor.commit()
            return this
        }

        fun putLong(key: String, value: Long): Prefs {
            editor.putLong(key, value)
            editor.commit()
            return this
        }

        fun putBoolean(key: String, value: Boolean): Prefs {
            editor.putBoolean(key, value)
            editor.commit()
            return this
        }

        /**
         * Serializes the object and stores it as a Base64 string.
         */
        fun putObject(key: String, obj: Any) {
            val baos = ByteArrayOutputStream()
            var out: ObjectOutputStream? = null
            try {
                // The serialized bytes are Base64 encoded with DEFAULT flags and stored as a plain
                // string, which getObject reverses. If serialization throws an IOException, such
                // as for an object that is not Serializable, it is printed and the key keeps its
                // old value.
                out = ObjectOutputStream(baos)
                out.writeObject(obj)
                val objectVal = String(Base64.encode(baos.toByteArray(), Base64.DEFAULT))
                editor.putString(key, objectVal)
                editor.commit()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Both streams are closed whatever happened; a failing close is printed and
                // swallowed.
                try {
                    baos.close()
                    if (out != null) {
                        out.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getObject(key: String, clazz: Class<T>): T? {
            var t: T? = null
            // A missing key yields null without decoding; so does a corrupt stream, I/O error or
            // unknown class, each printed and swallowed.
            if (prefs.contains(key)) {
                val buffer = Base64.decode(prefs.getString(key, null), Base64.DEFAULT)
                val bais = ByteArrayInputStream(buffer)
                var ois: ObjectInputStream? = null
                try {
                    ois = ObjectInputStream(bais)
                    // The cast to T is unchecked, so a stored object of another type is not caught
                    // here.
                    t = ois.readObject() as T
                } catch (e: StreamCorruptedException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                } finally {
                    try {
                        bais.close()
                        ois?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            return t
        }

        fun remove(key: String): Prefs {
            editor.remove(key)
            editor.commit()
            return this
        }

        // clear() empties only this store's file; the other stores are untouched.
        fun removeAll(): Prefs {
            editor.clear()
            editor.commit()
            return this
        }
    }
}

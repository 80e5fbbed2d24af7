/*
 * Keeps the lite-mode switch in the private "settings" preferences. Reads default to false, and
 * writes are applied asynchronously.
 */
package gh.cloneconf.apkpurer.api

import android.content.Context

class SettingsApi(context: Context) {

    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var liteMode: Boolean
        get() = prefs.getBoolean("liteMode", false)
        set(value) = prefs.edit().putBoolean("liteMode", value).apply()
}

/*
 * Saves the chosen language code under "pref_language" and turns it into a Locale, where
 * "follow_system" stands for the device's first system locale. setLanguage stores the code and
 * then applies it. applyLanguage sets the JVM default locale, updates the given context's
 * resources and returns a context built from the new configuration.
 */
package app.helper

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import com.zenvaro.terence.sneaker.R
import java.util.Locale

object AppLanguage {

    fun getLanguagePreference(context: Context): String {
        return PreferenceStore.getInstance().getString("pref_language", "follow_system")
    }

    private fun resolveLocale(languageCode: String): Locale {
        return when {
            // Reads the system resources rather than Locale.getDefault(), because applyLanguage
            // overwrites the default locale.
            languageCode == "follow_system" -> Resources.getSystem().configuration.locales[0]
            else -> {
                val parts = languageCode.split("-")
                // Example: "zh-TW" gives Locale("zh", "TW") and "fr" gives Locale("fr"), while a
                // three-part code such as "zh-Hant-TW" falls back to the current default locale.
                when (parts.size) {
                    1 -> Locale(parts[0])
                    2 -> Locale(parts[0], parts[1])
                    else -> Locale.getDefault()
                }
            }
        }
    }

    fun getSupportedLanguageCode(context: Context): String {
        val locale = resolveLocale(getLanguagePreference(context))
        val language = locale.language.lowercase(Locale.US)
        val country = locale.country.uppercase(Locale.US)
        val script = locale.script

        // Example: a zh locale with script Hant and country SG gives "zh-TW", zh with no country
        // or script gives "zh-CN", and any language not listed gives "en".
        return when (language) {
            "zh" -> when {
                country == "HK" || country == "MO" -> "zh-HK"
                country == "TW" || script.contains("Hant", ignoreCase = true) -> "zh-TW"
                else -> "zh-CN"
            }
            "id", "in" -> "in"
            "tl", "fil" -> "tl"
            "de", "es", "fr", "pt", "ru", "ar", "hi", "ja", "ko", "bn", "th" -> language
            else -> "en"
        }
    }

    fun getLanguageDisplayName(context: Context, languageCode: String): String {
        // Codes outside these five cases are returned unchanged.
        return when (languageCode) {
            "follow_system" -> context.getString(R.string.follow_system)
            "en" -> "English"
            "zh-CN" -> "简体中文"
            "zh-TW" -> "繁體中文"
            "zh-HK" -> "繁體中文(香港)"
            else -> languageCode
        }
    }

    fun getSupportedLanguages(): List<String> {
        return listOf("follow_system", "en", "zh-CN", "zh-TW", "zh-HK")
    }

    fun setLanguage(context: Context, languageCode: String) {
        PreferenceStore.getInstance().putString("pref_language", languageCode)
        // The context that applyLanguage returns is dropped here, so only the in-place resources
        // update and the new default locale take effect.
        applyLanguage(context, languageCode)
    }

    fun applyLanguage(context: Context, language: String): Context {
        val locale = resolveLocale(language)
        Locale.setDefault(locale)

        val resources = context.resources
        val config = Configuration(resources.configuration)

        val localeList = LocaleList(locale)
        config.setLocales(localeList)

        config.setLocale(locale)

        resources.updateConfiguration(config, resources.displayMetrics)

        return context.createConfigurationContext(config)
    }
}

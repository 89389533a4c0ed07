package helper

import android.content.Context
import java.text.NumberFormat
import java.util.Currency

/** Prices of the plans, in the currency the server names and the user's locale. */
object PriceFormatter {
    fun formatPrice(context: Context, currencyType: String?, amount: Double): String {
        val locale = context.resources.configuration.locales[0]
        val currency = runCatching { Currency.getInstance(currencyType) }.getOrNull()
            ?: return String.format(locale, "%s %.2f", currencyType.orEmpty(), amount).trim()
        return NumberFormat.getCurrencyInstance(locale).apply { this.currency = currency }.format(amount)
    }
}

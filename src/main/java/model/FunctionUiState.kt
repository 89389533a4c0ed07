package model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.callalin.entity.FunctionItemInfo

/** The functions tab: its rows and the premium card. */
data class FunctionUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val items: List<FunctionItemInfo> = emptyList(),
    val premiumTitle: String = "",
    val premiumSubtitle: String = "",
    @StringRes val premiumActionRes: Int = 0,
    @DrawableRes val premiumBgRes: Int = 0,
    @DrawableRes val premiumTrophyRes: Int = 0,
    @DrawableRes val premiumAdvancedRes: Int = 0,
    val isPremium: Boolean = false,
    val premiumCardPremium: Boolean = false,
)

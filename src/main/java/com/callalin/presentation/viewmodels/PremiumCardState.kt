package com.callalin.presentation.viewmodels

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The premium card of the functions tab; the artwork is 0 (none) unless the membership is valid. */
data class PremiumCardState(
    val isPremium: Boolean = false,
    val title: String = "",
    val subtitle: String = "",
    @StringRes val actionRes: Int = 0,
    @DrawableRes val bgRes: Int = 0,
    @DrawableRes val trophyRes: Int = 0,
    @DrawableRes val advancedRes: Int = 0,
)

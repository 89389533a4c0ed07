package com.callalin.entity

import androidx.compose.ui.graphics.vector.ImageVector
import com.callalin.presentation.viewmodels.FunctionAction

/** One row of the functions tab; rows of one groupId are shown together. */
data class FunctionItemInfo(
    val groupId: Int,
    val action: FunctionAction,
    val leadingIcon: ImageVector,
    val title: String,
    val hintTitle: String? = null,
    val hintDesc: String? = null,
)

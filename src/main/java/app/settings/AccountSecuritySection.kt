package app.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.zenvaro.terence.sneaker.R
import com.callalin.presentation.viewmodels.SettingsItem
import com.callalin.presentation.viewmodels.SettingsViewModel

/**
 * Builds the account-security rows; which rows appear depends on login state.
 */
class AccountSecuritySection(
    private val model: SettingsViewModel,
    private val state: State<SettingsUiState>
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // listOfNotNull drops the null branch, so a logged-out user sees only the delete row.
        // Because state.value is read during composition, the list is rebuilt when isLoggedIn()
        // changes.
        settingsSection(
            title = R.string.settings_account_security,
            items =
                listOfNotNull(
                    if (state.value.isLoggedIn()) {
                        UiEvent(
                            SettingsItem.LOG_OUT,
                            R.string.log_out,
                            Icons.AutoMirrored.Filled.Logout
                        )
                    } else {
                        null
                    },
                    UiEvent(
                        SettingsItem.DELETE_ACCOUNT,
                        R.string.delete_account,
                        Icons.Default.DeleteForever
                    )
                ),
            onClick = model::onSettingItemClick,
            emptyMap(),
            emptyMap(),
            { _, _ -> },
        )
    }
}

/*
 * Shared top bar composable: a back arrow that pops the navigation back stack, the title from a
 * string resource, and an optional slot of actions placed in the row after the title. The recycle
 * bin and break-in alert screens pass their buttons in as actions.
 */
package app.security

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zenvaro.terence.sneaker.R

/** The top row of a screen opened from a tab: back, the title, then [actions]. */
@Composable
internal fun BackTitle(navController: NavController, titleRes: Int, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
        }
        // weight(1f) gives the title the leftover width, pushing the actions to the end of the
        // row.
        Text(stringResource(titleRes), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        actions()
    }
}

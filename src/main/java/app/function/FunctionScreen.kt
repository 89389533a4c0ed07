/*
 * Shows the app's feature list and carries out the view model's one-off events. The view model is
 * started when the screen enters composition and again on each refresh request, and its state
 * drives a premium card on top and rows grouped by groupId, split by dividers. Row clicks go to
 * the view model, which answers through its event flow with a route, an activity class or a web
 * page, and this screen performs the navigation.
 */
package app.function

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import app.api.VaultApi
import app.helper.PremiumHelper
import app.helper.SneakerUtils
import app.navigation.Screen
import com.callalin.presentation.viewmodels.FunctionViewModel
import com.callalin.presentation.viewmodels.UiEvent
import model.FunctionUiState
import org.koin.androidx.compose.koinViewModel

/** Route `function`: the premium card, then the features and the help rows; each row does what the view model sends. */
@Composable
fun FunctionScreen(navController: NavController, viewModel: FunctionViewModel = koinViewModel()) {
    // Used to start activities and open web pages, and cast to an Activity for the upgrade flow.
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so the list only updates while the
    // screen is visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.start(context) }
    LaunchedEffect(Unit) {
        // Runs in an effect of its own because collect does not return while the flow is active;
        // it is cancelled when the screen leaves composition.
        viewModel.events.collect { event ->
            when (event) {
                is UiEvent.NavigateToActivity -> context.startActivity(Intent(context, event.activityClass))
                UiEvent.OpenFaceDownLock -> navController.navigate(Screen.FaceDownLockSettings.route)
                UiEvent.OpenBreakInAlert -> navController.navigate(Screen.BreakInAlertSettings.route)
                UiEvent.OpenSettings -> navController.navigate(Screen.SettingsDetail.route)
                is UiEvent.ShowHint -> SneakerUtils.openWebPage(context, event.url)
                // ShowHint opens the url the event carries, while OpenKnowMore always opens
                // VaultApi.faqUrl.
                UiEvent.OpenKnowMore -> SneakerUtils.openWebPage(context, VaultApi.faqUrl)
                // Reloads the state with the same start call used when the screen opened.
                UiEvent.RefreshRequest -> viewModel.start(context)
            }
        }
    }

    LazyColumn {
        // The upgrade flow needs an Activity; with any other context the card's button does
        // nothing.
        item { PremiumCard(state) { (context as? Activity)?.let(PremiumHelper::openUpgradeFlow) } }
        // groupBy keeps groups in the order their first item appears in state.items, and items
        // keep their list order within a group; a divider goes before every group except the
        // first.
        state.items.groupBy { it.groupId }.values.forEachIndexed { index, group ->
            if (index > 0) item { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }
            items(group) { info ->
                ListItem(
                    headlineContent = { Text(info.hintTitle ?: info.title) },
                    supportingContent = info.hintDesc?.let { { Text(it) } },
                    leadingContent = { Icon(info.leadingIcon, contentDescription = null) },
                    trailingContent = info.hintTitle?.let { { Text(info.title, color = MaterialTheme.colorScheme.primary) } },
                    modifier = Modifier.clickable { viewModel.onItemClick(info) },
                )
            }
        }
    }
}

/**
 * Premium banner; each image and the action button are drawn only when their resource id is not 0,
 * so the state can hide any of them by passing 0.
 */
@Composable
private fun PremiumCard(state: FunctionUiState, onAction: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Box {
            if (state.premiumBgRes != 0) {
                // matchParentSize fits the background to the Box as sized by the Row, so the image
                // does not change the card's height.
                Image(painterResource(state.premiumBgRes), null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            }
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                if (state.premiumTrophyRes != 0) {
                    Image(painterResource(state.premiumTrophyRes), null, Modifier.size(48.dp).padding(end = 12.dp))
                }
                // weight(1f) gives the texts the space left over, which pushes the action button
                // to the end of the row.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(state.premiumTitle, style = MaterialTheme.typography.titleMedium)
                        if (state.premiumAdvancedRes != 0) {
                            Image(painterResource(state.premiumAdvancedRes), null, Modifier.size(20.dp).padding(start = 4.dp))
                        }
                    }
                    Text(state.premiumSubtitle, style = MaterialTheme.typography.bodyMedium)
                }
                if (state.premiumActionRes != 0) {
                    Button(onClick = onAction) { Text(stringResource(state.premiumActionRes)) }
                }
            }
        }
    }
}

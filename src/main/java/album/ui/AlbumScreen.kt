package album.ui

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.callalin.activities.dir.compose.DirectoryDetailComposeActivity
import com.callalin.lock.app.AppLockManager
import com.callalin.lock.app.LockConfig
import com.callalin.provider.domain.DirectoryInfo
import app.helper.DirectoryCovers
import app.ui.state.CloudFollowUpState
import app.ui.theme.Dimens

/**
 * Starts the directory detail screen. Without FLAG_ACTIVITY_NEW_TASK, Android only accepts this
 * launch from an Activity context.
 */
private fun openDirectoryDetail(
    context: Context,
    directory: DirectoryInfo,
    position: Int,
) {
    context.startActivity(
        Intent(context, DirectoryDetailComposeActivity::class.java).apply {
            // The detail activity must read these extras back with the same keys. The "dir_info"
            // overload used depends on DirectoryInfo's type.
            putExtra("dir_info", directory)
            putExtra("dir_pos", position)
            // The cover id comes only from the list position, so a directory shown at another
            // position gets a different cover.
            putExtra("dir_cover_id", DirectoryCovers.coverIdFor(position))
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumTopAppBar(
    scrollBehavior: TopAppBarScrollBehavior,
    isGridView: Boolean,
    onViewToggleClick: () -> Unit,
    onCloudClick: () -> Unit,
    onSortClick: () -> Unit,
    onPremiumClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This state lives only while the bar is in composition, so the menu starts closed each time
    // the bar reappears.
    var menuVisible by remember { mutableStateOf(false) }

    // The overload without an initial value accepts only a StateFlow. Collection pauses while the
    // lifecycle is below STARTED, and the last value is kept.
    val lockConfig by AppLockManager.lockConfigFlow().collectAsStateWithLifecycle()
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Aurora",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.width(8.dp).padding(horizontal = 4.dp))
                Text(
                    text = "Lock",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        },
        modifier = modifier,
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                scrolledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                titleContentColor = MaterialTheme.colorScheme.onBackground,
                actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        scrollBehavior = scrollBehavior,
        actions = {
            // Premium and cloud actions are hidden in decoy mode.
            if (lockConfig != LockConfig.DECOY) {
                IconButton(onClick = onPremiumClick) {
                    Icon(imageVector = Icons.Filled.Star, contentDescription = null)
                }
            }
            if (lockConfig != LockConfig.DECOY) {
                // This uses the same decoy check as the premium action, so both actions are shown
                // or hidden together.
                IconButton(onClick = onCloudClick) {
                    Icon(imageVector = Icons.Filled.Cloud, contentDescription = null)
                }
            }
            Box {
                // The button toggles the menu, so a second tap closes it.
                IconButton(onClick = { menuVisible = !menuVisible }) {
                    Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null)
                }
                // A tap outside the menu or a back press closes it through onDismissRequest.
                DropdownMenu(
                    expanded = menuVisible,
                    onDismissRequest = { menuVisible = false },
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                ) {
                    // The label names the layout a tap switches to: a grid shows "List view", a
                    // list shows "Grid view".
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Spacer(Modifier.fillMaxWidth().padding(end = 12.dp))
                                Text(
                                    text = if (isGridView) "List view" else "Grid view",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        },
                        onClick = {
                            menuVisible = false
                            onViewToggleClick()
                        },
                    )
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Spacer(Modifier.fillMaxWidth().padding(end = 12.dp))
                                Text(
                                    text = "Sort",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        },
                        onClick = {
                            menuVisible = false
                            onSortClick()
                        },
                    )
                }
            }
        },
    )
}

/**
 * Shows a one-line notice with an optional action and a dismiss button. It appears and disappears
 * with state.isVisible.
 */
@Composable
fun CloudFollowUpBanner(
    state: CloudFollowUpState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = state.isVisible,
        modifier = modifier.padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Dimens.cornerRadius),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 1f),
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the message take the remaining width, so the buttons stay at the
                // end and long text wraps.
                Box(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = state.message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                    )
                }
                // The action appears only when both the label and the callback are set. These
                // checks let both be used as non-null below.
                if (state.actionLabel != null && state.onAction != null) {
                    Spacer(Modifier.width(8.dp).padding(horizontal = 4.dp))
                    TextButton(onClick = { state.onAction.invoke() }) {
                        Text(
                            text = state.actionLabel,
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primaryContainer,
                        )
                    }
                }
                TextButton(onClick = onDismiss) {
                    Text(
                        text = "Dismiss",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                    )
                }
            }
        }
    }
}

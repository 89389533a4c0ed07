/*
 * Compose pieces for the album screen: a dialog that collects a new album name, a centred prompt
 * that asks for storage access, a plain section heading and an animated upload status banner.
 * Clicks and results leave only through the callbacks. The dialog's typed text is the only state
 * held here. The upload banner shows or hides as uploadState.isVisible changes and passes the
 * state to UploadIndicatorContent. That function lays the banner out in one row or two, depending
 * on whether a secondary action target is set.
 */
package album.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.singletons.ComposableSingletons
import app.ui.state.UploadTransferState
import com.zenvaro.terence.sneaker.R
import theme.Dimens

/**
 * Confirm passes the field text to onConfirm exactly as typed, with no trimming or checks, so an
 * empty string reaches the caller when nothing was entered. AlertDialog does not close itself, so
 * the caller must stop showing the dialog after either callback.
 */
@Composable
fun CreateAlbumDialog(onDismissRequest: () -> Unit, onConfirm: (String) -> Unit) {
    // TextFieldValue.Saver keeps the text and its selection across rotation and process
    // recreation. When the dialog leaves composition the saved value goes with it, so the next
    // opening starts blank.
    val text = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { Button(onClick = { onConfirm(text.value.text) }, content = { Text(stringResource(R.string.confirm)) }) },
        dismissButton = { Button(onClick = onDismissRequest, content = { Text(stringResource(R.string.cancel)) }) },
        title = { Text(stringResource(R.string.create_album)) },
        text = {
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                label = { Text(stringResource(R.string.album_name)) },
                placeholder = { Text(stringResource(R.string.album_name_placeholder)) },
                singleLine = true
            )
        }
    )
}

/**
 * The button does not ask for any permission itself; onRequestPermission decides what the tap
 * does.
 */
@Composable
fun PermissionRequestContent(onRequestPermission: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxSize().padding(Dimens.contentPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The picture is decorative, so it has no content description and a screen reader skips
        // it.
        Image(painter = painterResource(R.drawable.ic_need_permission), contentDescription = null, modifier = Modifier.size(160.dp))
        Spacer(modifier = Modifier.height(Dimens.imageSpacing))
        Text(text = stringResource(R.string.storage_permission_required), style = MaterialTheme.typography.headlineSmall, textAlign = androidx.compose.ui.text.style.TextAlign.Center, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        Spacer(modifier = Modifier.height(Dimens.titleSpacing))
        // The hint resource is formatted with the app name as its single argument, so the string
        // needs a matching placeholder.
        Text(text = stringResource(R.string.home_permission_hint, stringResource(R.string.app_name)), style = MaterialTheme.typography.bodyLarge, textAlign = androidx.compose.ui.text.style.TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.horizontalPadding))
        Spacer(modifier = Modifier.height(Dimens.buttonSpacing))
        // The label and icon come from a shared lambda in ComposableSingletons rather than being
        // built here.
        Button(onClick = onRequestPermission, modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.horizontalPadding).height(50.dp), shape = RoundedCornerShape(Dimens.cornerRadius), content = ComposableSingletons.settingsButtonContent)
    }
}

/**
 * The caller's modifier comes first and the top and bottom section padding is added after it, so
 * an outer padding passed in adds to that spacing.
 */
@Composable
fun SectionTitle(title: String, modifier: Modifier = Modifier) {
    Text(text = title, style = MaterialTheme.typography.titleMedium, modifier = modifier.padding(top = Dimens.sectionTopPadding, bottom = Dimens.sectionBottomPadding))
}

/**
 * Only uploadState.isVisible drives the enter and exit animation. The content inside is rebuilt
 * from whatever snapshot is passed on each recomposition.
 */
@Composable
fun UploadTransferIndicator(
    uploadState: UploadTransferState,
    onActionClick: (UploadTransferState) -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = uploadState.isVisible,
        modifier = modifier.padding(
            horizontal = Dimens.horizontalPadding,
            vertical = Dimens.verticalPadding,
        ),
    ) {
        // Copying surfaceVariant with alpha 1f forces the banner to be fully opaque, even if the
        // theme colour has transparency.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Dimens.cardRadius),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 1f),
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            UploadIndicatorContent(
                state = uploadState,
                onActionClick = onActionClick,
            )
        }
    }
}

/**
 * Renders one upload status banner from a state snapshot; the primary button hands that state to
 * onActionClick, the secondary one a copy whose actionTarget is the secondary target.
 */
@Composable
private fun UploadIndicatorContent(
    state: UploadTransferState,
    onActionClick: (UploadTransferState) -> Unit,
) {
    run {
        // Single-line layout when there is no secondary action, otherwise message above a row of actions
        if (state.secondaryActionTarget == null) {
            // The row is fixed at 48 dp, so the two-line message and the 32 dp button must both
            // fit inside that height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = Dimens.horizontalPadding),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, false) lets the message shrink to fit but not stretch. With
                // SpaceBetween, a short message stays at the start and the button is pushed to the
                // end.
                Text(
                    text = state.message,
                    modifier = Modifier.weight(1f, false),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // With no actionTarget the banner shows only the message, for example while an
                // upload is still running.
                if (state.actionTarget != null) {
                    Spacer(Modifier.width(Dimens.actionSpacing))
                    // The state goes out unchanged, so the handler reads state.actionTarget to
                    // learn which action was asked for.
                    Button(
                        onClick = { onActionClick(state) },
                        modifier = Modifier.padding(vertical = 0.dp).height(32.dp)
                    ) {
                        Text(
                            state.buttonText.orEmpty(),
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        } else {
            // This branch runs only when secondaryActionTarget is not null, so the secondary
            // button below always has a target.
            Column(
                modifier = Modifier.padding(Dimens.contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //message
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Unlike the single-row case the message fills the full width here, since the
                    // buttons sit on their own row below it.
                    Text(
                        text = state.message,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                Spacer(Modifier.height(Dimens.smallSpacing))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Because of the copy, onActionClick can treat both buttons the same way and
                    // just look at actionTarget. textButtonColors gives a transparent container,
                    // so this button looks lighter than the primary one.
                    Button(
                        onClick = { onActionClick(state.copy(actionTarget = state.secondaryActionTarget)) },
                        modifier = Modifier.padding(vertical = 0.dp).height(32.dp),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    ) {
                        Text(
                            state.secondaryButtonText.orEmpty(),
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // The small gap is kept even when the primary button below is absent, so the
                    // secondary button then sits slightly in from the end.
                    Spacer(Modifier.width(Dimens.smallSpacing))
                    // Arrangement.End puts the primary button after the secondary one at the far
                    // right. Without an actionTarget only the secondary button is shown.
                    if (state.actionTarget != null) {
                        Button(
                            onClick = { onActionClick(state) },
                            modifier = Modifier.padding(vertical = 0.dp).height(32.dp)
                        ) {
                            Text(
                                state.buttonText.orEmpty(),
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 1,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }

    }
}

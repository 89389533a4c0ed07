package album.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.state.UploadTransferState
import app.ui.theme.Dimens

/**
 * Renders one upload status banner from a state snapshot; every button hands that same state to
 * onAction.
 */
private class UploadIndicatorContent(
    private val state: UploadTransferState,
    private val onAction: (UploadTransferState) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Single-line layout when there is no secondary action, otherwise message above a row of actions
        if (state.secondaryActionTarget == null) {
            // Fixed 48dp height, so the two-line message and the 32dp button must both fit inside
            // it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = Dimens.horizontalPadding()),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight without fill lets short text keep its natural width, and SpaceBetween
                // pushes the button to the far edge.
                Text(
                    text = state.message,
                    modifier = Modifier.weight(1f, false),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The spacer sits inside this check, so a message with no action gets no trailing
                // gap.
                if (state.actionTarget != null) {
                    Spacer(Modifier.width(Dimens.actionSpacing()))
                    Button(
                        onClick = { onAction(state) },
                        modifier = Modifier.padding(vertical = 0.dp).height(32.dp)
                    ) {
                        // The 12sp size overrides the style's own size, and one line with ellipsis
                        // keeps long labels from growing the button.
                        Text(
                            UploadTransferIndicator.actionLabel(state),
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        } else {
            // No fixed height here, so the banner grows to fit up to two message lines plus the
            // action row.
            Column(
                modifier = Modifier.padding(Dimens.contentPadding()),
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
                    // Filling weight makes the message span the full width above the buttons.
                    Text(
                        text = state.message,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                Spacer(Modifier.height(Dimens.smallSpacing()))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Text-button colours give the secondary action less emphasis than the filled
                    // button beside it.
                    Button(
                        onClick = { onAction(state) },
                        modifier = Modifier.padding(vertical = 0.dp).height(32.dp),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    ) {
                        Text(
                            UploadTransferIndicator.secondaryLabel(state),
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Spacer(Modifier.width(Dimens.smallSpacing()))
                    if (state.actionTarget != null) {
                        Button(
                            onClick = { onAction(state) },
                            modifier = Modifier.padding(vertical = 0.dp).height(32.dp)
                        ) {
                            Text(
                                UploadTransferIndicator.thirdLabel(state),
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

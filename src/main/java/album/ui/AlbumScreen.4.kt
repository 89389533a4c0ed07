package album.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.zenvaro.terence.sneaker.R
import com.callalin.provider.domain.DirectoryInfo
import e7.AutoAsyncImage
import w9.Dimens

@Composable
fun AlbumGridItem(
    album: DirectoryInfo,
    onClick: () -> Unit,
    onOptionsClick: () -> Unit,
    modifier: Modifier = Modifier,
    inRecycleBin: Boolean = false
) {
    val context = LocalContext.current
    // Negative counts also count as empty. A recycle-bin card is never treated as empty, so its
    // item count is shown without the empty styling.
    val isEmpty = album.fileCount <= 0 && !inRecycleBin
    
    // Cover background depends on the recycle-bin and empty states
    val containerColor = when {
        // Recycle bin is checked first, so a bin album always gets the error colour whatever its
        // file count.
        inRecycleBin -> MaterialTheme.colorScheme.errorContainer
        isEmpty -> MaterialTheme.colorScheme.secondaryContainer
        else -> MaterialTheme.colorScheme.surface
    }
    
    // The card itself stays on surface. The state colour is painted only on the cover box below,
    // so the info row keeps a neutral background.
    Card(
        onClick = onClick,
        modifier = modifier.aspectRatio(Dimens.gridAspectRatio()),
        shape = RoundedCornerShape(Dimens.cardCornerRadius()),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.cardElevation())
    ) {
        // The card's height comes from the aspect ratio. The cover's weight(1f) takes whatever the
        // info row leaves, so a taller info row shrinks the cover.
        Column(modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Album Cover - takes all available space at the top
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(containerColor), contentAlignment = Alignment.TopStart) {
                
                // Branch order sets precedence: recycle bin, then lock, then cover image, then
                // initial letter. A locked album never loads its cover even when coverUrl is set.
                if (inRecycleBin) {
                    Icon(
                        imageVector = Icons.Default.DeleteSweep,
                        contentDescription = null,
                        modifier = Modifier
                            .size(Dimens.iconSize() * 1.2f)
                            .align(Alignment.Center),
                        tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
                    )
                }
                else if (album.isLocked) {
                    // Fills the cover and paints surfaceVariant over the state colour, so a locked
                    // album hides the empty styling.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = stringResource(R.string.locked_album_indicator),
                            modifier = Modifier.size(Dimens.iconSize()),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else if (!album.coverUrl.isNullOrEmpty()) {
                    // The let gives a non-null local for the image call, since the isNullOrEmpty
                    // check on a property of another type may not smart-cast it.
                    album.coverUrl?.let { coverUrl ->
                        AutoAsyncImage(
                            modifier = Modifier.fillMaxSize(),
                            context = context,
                            url = coverUrl
                        )
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows the first character upper-cased, e.g. "photos" shows "P". An empty
                        // name falls back to "A".
                        Text(
                            text = if (album.directoryName.isNotEmpty()) album.directoryName.first().toString().uppercase() else "A",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontSize = 44.sp
                            )
                        )
                    }
                }
            }

            // Album Info - name, item count and options button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(Dimens.cardPadding()),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // One ellipsized line keeps the info row the same height across the grid, so
                    // covers line up.
                    Text(
                        text = album.directoryName,
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.height(Dimens.titleSpacing()))
                    Text(
                        text = if (inRecycleBin) {
                            val days = "day_of_del".toIntOrNull() ?: 30
                            stringResource(R.string.items_count_with_days_left_format, album.fileCount, days)
                        } else {
                            stringResource(R.string.items_count_format, album.fileCount)
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Rebuilt only when inRecycleBin or onOptionsClick changes, so recompositions with
                // the same inputs hand IconButton the same click object.
                val optionsLambda = remember(inRecycleBin, onOptionsClick) {
                    AlbumGridItemOptionsClick(inRecycleBin, onOptionsClick = onOptionsClick)
                }

                IconButton(
                    onClick = optionsLambda,
                    modifier = Modifier.size(Dimens.iconSize()),
                    enabled = !inRecycleBin // Disable options button in recycle bin
                ) {
                    AlbumGridItemIconContent(inRecycleBin)
                }
            }
        }
    }
}

package album.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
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
import image.NetworkImage
import tb.m
import theme.Dimens

// Draws one album row: a card with a cover or placeholder, the album name,
// its item count, and an options button.
@Composable
fun AlbumListItem(
    album: DirectoryInfo,
    onClick: () -> Unit,
    onOptionsClick: () -> Unit,
    isDeleteMode: Boolean
) {
    val context = LocalContext.current
    // Delete mode never counts as empty, and a negative fileCount counts the same as zero.
    val isFolderEmpty = album.fileCount <= 0 && !isDeleteMode

    // 卡片容器
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.listItemHeight()),
        shape = RoundedCornerShape(Dimens.cornerRadius()),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevation() / 2)
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1. 左侧图标/缩略图
            Box(
                modifier = Modifier
                    .size(Dimens.listItemHeight()),
                contentAlignment = Alignment.TopStart
            ) {
                // 背景
                val bgColor = when {
                    // Delete mode is checked first, so an empty folder in delete mode still gets
                    // errorContainer.
                    isDeleteMode -> MaterialTheme.colorScheme.errorContainer
                    isFolderEmpty -> MaterialTheme.colorScheme.secondaryContainer
                    else -> MaterialTheme.colorScheme.surfaceVariant
                }

                Box(
                    modifier = Modifier.fillMaxSize().background(bgColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The branch order sets priority: delete mode first, then lock, then cover,
                    // then initial. A locked album never shows its cover, even when coverUrl is
                    // set.
                    if (isDeleteMode) {
                        Icon(
                            imageVector = Icons.Default.DeleteSweep,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSize()),
                            tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
                        )
                    } else if (album.isLocked) {
                        // Show lock icon for locked albums
                        Box(
                            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center
                        ) {
                            // The surrounding Box paints surfaceVariant over bgColor, so a locked
                            // empty album does not show secondaryContainer.
                            Icon(
                                imageVector = Icons.Default.Lock,
                                contentDescription = stringResource(R.string.locked_album_indicator),
                                modifier = Modifier.size(Dimens.iconSize()),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    } else if (!album.coverUrl.isNullOrEmpty()) {
                        // let passes NetworkImage a non-null url from the same property the
                        // condition above checked.
                        album.coverUrl?.let {
                            NetworkImage(
                                modifier = Modifier.fillMaxSize(),
                                context = context,
                                url = it
                            )
                        }
                    } else {
                        // 默认显示首字母
                         Box(
                            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center
                        ) {
                            // An empty name never reaches m.X0 and shows "A" instead. Otherwise
                            // the result of m.X0 is uppercased.
                            val text = if (album.directoryName.isNotEmpty()) {
                                m.X0(album.directoryName).uppercase()
                            } else {
                                "A"
                            }
                            Text(
                                text = text,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
            // 2. 中间文字信息
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = Dimens.horizontalPadding()),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = album.directoryName,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(modifier = Modifier.height(Dimens.textSpacing()))

                // 辅助信息
                Text(
                    text = if (isDeleteMode) {
                        // When m.k gives null for "day_of_del", the label falls back to 30 days.
                        val days = m.k("day_of_del") ?: 30
                        stringResource(R.string.items_count_with_days_left_format, album.fileCount, days)
                    } else {
                        // fileCount goes into the format as-is, so zero or a negative value is
                        // printed unchanged.
                        stringResource(R.string.items_count_format, album.fileCount)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // 3. 右侧更多按钮
            val listItemClickAction = remember(isDeleteMode, onOptionsClick) {
                { if (!isDeleteMode) onOptionsClick() }
            }
            // The click is blocked twice in delete mode: the button is disabled, and the
            // remembered lambda ignores the call. The lambda is keyed on both values, so a new
            // callback or mode change replaces it.
            IconButton(
                onClick = listItemClickAction,
                modifier = Modifier.padding(end = Dimens.optionsButtonEndPadding()),
                enabled = !isDeleteMode
            ) {
                // The button stays in the Row during delete mode and only its icon is dropped.
                // This keeps its slot in the layout while it is hidden.
                if (!isDeleteMode) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = null
                    )
                }
            }

        }
    }
}

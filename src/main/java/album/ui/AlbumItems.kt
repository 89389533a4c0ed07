/*
 * Draws the body of the album screen from an AlbumUiState: a spinner while loading, a welcome page
 * when there is nothing at all, or a two-column grid or a list of album cards ending in a
 * recycle-bin entry. AlbumContentArea makes that choice and feeds each DirectoryInfo into
 * AlbumGridItem or AlbumListItem. Both item views use the same order to pick a cover: trash icon,
 * then lock, then network cover, then an initial letter. The recycle-bin entry is a DirectoryInfo
 * built on the spot from a title and the deleted count, with its options button turned off. Both
 * scroll states come from the caller, so each layout keeps its own position.
 */
package album.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.state.AlbumUiState
import com.callalin.provider.domain.DirectoryInfo
import com.zenvaro.terence.sneaker.R
import image.NetworkImage
import theme.Dimens

// region Private Composables for AlbumScreen

@Composable
fun AlbumContentArea(
    uiState: AlbumUiState,
    lazyListState: LazyListState,
    lazyGridState: LazyGridState,
    onAlbumClick: (DirectoryInfo, Int) -> Unit,
    onAlbumOptionsClick: (DirectoryInfo) -> Unit,
    onCreateAlbumClick: () -> Unit,
    onImportClick: () -> Unit,
    onOpenRecycleBin: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Loading wins over every other state, even when albums from an earlier load are present.
    if (uiState.isLoading) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (uiState.albums.isEmpty() && uiState.recentlyDeletedCount == 0) {
        // The welcome page needs both no albums and a deleted count of exactly 0. A negative count
        // with no albums falls through to an empty grid or list.
        WelcomeScreen(
            onCreateAlbumClick = onCreateAlbumClick,
            onImportClick = onImportClick,
            modifier = modifier
        )
    } else {
        // Keying remember on onOpenRecycleBin keeps the same lambda instance while the callback is
        // unchanged, so the recycle-bin item is not recomposed just because a new lambda was made.
        val onOpenRecycleBinClick = remember(onOpenRecycleBin) { { onOpenRecycleBin() } }
        // Top padding is a quarter of the vertical screen padding and bottom padding is the full
        // amount, leaving more room after the last item.
        val contentPadding = PaddingValues(
            top = Dimens.screenPaddingVertical / 4,
            bottom = Dimens.screenPaddingVertical
        )
        val contentModifier = modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.screenPaddingHorizontal)

        if (uiState.isGridView) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = contentModifier,
                state = lazyGridState,
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(Dimens.gridSpacing),
                horizontalArrangement = Arrangement.spacedBy(Dimens.gridSpacing)
            ) {
                val albums = uiState.albums
                // Items are keyed by dirId, so every album in the list needs a distinct dirId;
                // lazy layouts throw on duplicate keys. The index passed to onAlbumClick is the
                // position in uiState.albums.
                itemsIndexed(albums, key = { _, album -> album.dirId }) { index, album ->
                    AlbumGridItem(
                        album,
                        { onAlbumClick(album, index) },
                        { onAlbumOptionsClick(album) }
                    )
                }
                // The recycle-bin entry appears for any count of zero or more, so an empty bin is
                // still listed. Only a negative count hides it.
                if (uiState.recentlyDeletedCount >= 0) {
                    // Spanning maxLineSpan makes the divider fill a whole row, so the recycle-bin
                    // card always starts on a new row under the albums.
                    item(span = { GridItemSpan(maxLineSpan) }) { HorizontalDivider() }
                    // This fixed key must differ from every album's dirId, since all keys in one
                    // lazy grid must be unique.
                    item(key = "recently_deleted_item_grid") {
                        // Only the name and count are set on this made-up DirectoryInfo.
                        // inRecycleBin = true makes the card draw the trash icon and turns off its
                        // options button.
                        AlbumGridItem(
                            DirectoryInfo(directoryName = stringResource(R.string.recently_deleted_title), fileCount = uiState.recentlyDeletedCount),
                            onClick = onOpenRecycleBinClick,
                            onOptionsClick = {},
                            inRecycleBin = true
                        )
                    }
                }
            }
        } else { // List View
            LazyColumn(
                modifier = contentModifier,
                state = lazyListState,
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(Dimens.listSpacing)
            ) {
                val albums = uiState.albums
                // The last positional argument is isDeleteMode, which is false for real albums.
                itemsIndexed(albums, key = { _, album -> album.dirId }) { index, album ->
                    AlbumListItem(
                        album,
                        { onAlbumClick(album, index) },
                        { onAlbumOptionsClick(album) },
                        false
                    )
                }
                // Same rule as the grid: a count of zero or more shows the divider and the
                // recycle-bin row.
                if (uiState.recentlyDeletedCount >= 0) {
                    item { HorizontalDivider() }
                    item(key = "recently_deleted_item_list") {
                        // Passing true as isDeleteMode gives this row the recycle-bin colours, the
                        // trash icon and a disabled options button. Its options callback is a
                        // no-op.
                        AlbumListItem(
                            DirectoryInfo(directoryName = stringResource(R.string.recently_deleted_title), fileCount = uiState.recentlyDeletedCount),
                            onOpenRecycleBinClick,
                            {},
                            true
                        )
                    }
                }
            }
        }
    }
}

// endregion

@Composable
fun AlbumGridItem(
    album: DirectoryInfo,
    onClick: () -> Unit,
    onOptionsClick: () -> Unit,
    modifier: Modifier = Modifier,
    inRecycleBin: Boolean = false
) {
    val context = LocalContext.current
    // Only real albums count as empty. A fileCount of 0 or less gets the secondaryContainer tint,
    // while the recycle-bin card never does, whatever its count.
    val isEmpty = album.fileCount <= 0 && !inRecycleBin
    
    // Cover background depends on the recycle-bin and empty states
    val containerColor = when {
        // The recycle-bin check comes first, so it wins over the empty tint.
        inRecycleBin -> MaterialTheme.colorScheme.errorContainer
        isEmpty -> MaterialTheme.colorScheme.secondaryContainer
        else -> MaterialTheme.colorScheme.surface
    }
    
    // The card itself always uses the surface colour; containerColor tints only the cover area.
    Card(
        onClick = onClick,
        modifier = modifier.aspectRatio(Dimens.gridAspectRatio),
        shape = RoundedCornerShape(Dimens.cardCornerRadius),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.cardElevation)
    ) {
        Column(modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Album Cover - takes all available space at the top
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(containerColor), contentAlignment = Alignment.TopStart) {
                
                // Cover priority is recycle bin, then lock, then cover URL, then the first letter.
                // A locked album never shows its cover, even when coverUrl is set.
                if (inRecycleBin) {
                    Icon(
                        imageVector = Icons.Default.DeleteSweep,
                        contentDescription = null,
                        modifier = Modifier
                            .size(Dimens.iconSize * 1.2f)
                            .align(Alignment.Center),
                        tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
                    )
                }
                else if (album.isLocked) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = stringResource(R.string.locked_album_indicator),
                            modifier = Modifier.size(Dimens.iconSize),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else if (!album.coverUrl.isNullOrEmpty()) {
                    // let passes a non-null String to NetworkImage, which fills the whole cover
                    // area.
                    album.coverUrl?.let { coverUrl ->
                        NetworkImage(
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
                        // A name such as "beach" shows "B". Kotlin's uppercase() ignores the
                        // device locale, so the result does not change with the language setting.
                        // An empty name shows "A".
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
                    .padding(Dimens.cardPadding),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = album.directoryName,
                        color = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.height(Dimens.titleSpacing))
                    // Both format strings take fileCount as their first argument. The recycle-bin
                    // one also takes a number of days.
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

                // Ignoring the click in the recycle bin adds a second guard on top of enabled =
                // false. Keying remember on both inputs rebuilds the lambda only when one of them
                // changes.
                val optionsLambda = remember(inRecycleBin, onOptionsClick) {
                    { if (!inRecycleBin) onOptionsClick() }
                }

                // Every card has the same test tag, so a UI test must pick one of several matching
                // nodes.
                IconButton(
                    onClick = optionsLambda,
                    modifier = Modifier.size(Dimens.iconSize).testTag("album_options"),
                    enabled = !inRecycleBin // Disable options button in recycle bin
                ) {
                    // In the recycle bin the button stays in place but draws no icon, which leaves
                    // an empty slot at the end of the row.
                    if (!inRecycleBin) Icon(imageVector = Icons.Default.MoreVert, contentDescription = null)
                }
            }
        }
    }
}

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
    // Same rule as isEmpty in AlbumGridItem. Here the delete flag comes in as a parameter, and
    // AlbumContentArea passes true only for the recycle-bin row.
    val isFolderEmpty = album.fileCount <= 0 && !isDeleteMode

    // 卡片容器
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.listItemHeight),
        shape = RoundedCornerShape(Dimens.cornerRadius),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevation / 2)
    ) {
        // The thumbnail is a square listItemHeight on each side, so it matches the card's height
        // exactly.
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1. 左侧图标/缩略图
            Box(
                modifier = Modifier
                    .size(Dimens.listItemHeight),
                contentAlignment = Alignment.TopStart
            ) {
                // 背景
                val bgColor = when {
                    // Delete mode is checked before emptiness, so the recycle-bin row always gets
                    // errorContainer.
                    isDeleteMode -> MaterialTheme.colorScheme.errorContainer
                    isFolderEmpty -> MaterialTheme.colorScheme.secondaryContainer
                    else -> MaterialTheme.colorScheme.surfaceVariant
                }

                Box(
                    modifier = Modifier.fillMaxSize().background(bgColor),
                    contentAlignment = Alignment.Center
                ) {
                    if (isDeleteMode) {
                        Icon(
                            imageVector = Icons.Default.DeleteSweep,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSize),
                            tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
                        )
                    } else if (album.isLocked) {
                        // Show lock icon for locked albums
                        Box(
                            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Lock,
                                contentDescription = stringResource(R.string.locked_album_indicator),
                                modifier = Modifier.size(Dimens.iconSize),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    } else if (!album.coverUrl.isNullOrEmpty()) {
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
                            // An empty name shows "A" instead. Otherwise the first character is
                            // uppercased.
                            val text = if (album.directoryName.isNotEmpty()) {
                                album.directoryName.first().toString().uppercase()
                            } else {
                                "A"
                            }
                            // The letter uses 24 sp, smaller than the 44 sp in the grid card, to
                            // fit the smaller square thumbnail.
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
                    .padding(horizontal = Dimens.horizontalPadding),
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

                Spacer(modifier = Modifier.height(Dimens.textSpacing))

                // 辅助信息
                Text(
                    text = if (isDeleteMode) {
                        // When "day_of_del" gives null, the label falls back to 30 days.
                        val days = "day_of_del".toIntOrNull() ?: 30
                        // The count comes first and the number of days second, the same argument
                        // order as in AlbumGridItem.
                        stringResource(R.string.items_count_with_days_left_format, album.fileCount, days)
                    } else {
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
            // Like the grid card, this uses the shared "album_options" tag and is disabled in
            // delete mode, so the click lambda's check is a second guard.
            IconButton(
                onClick = listItemClickAction,
                modifier = Modifier.padding(end = Dimens.optionsButtonEndPadding).testTag("album_options"),
                enabled = !isDeleteMode
            ) {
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

/**
 * The three pictures sit in a Box and are moved with offset. Offset does not change measured size,
 * so the Box is only as big as the largest picture and the shifted ones draw past its edges. The
 * 48 dp bottom padding leaves room for the right picture, which is pushed 30 dp down. On the
 * import link, padding comes before clickable, so the 8 dp around the text is not part of the
 * touch area.
 */
@Composable
fun WelcomeScreen(
    onCreateAlbumClick: () -> Unit,
    onImportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // 重叠的三张“照片”
        Box(
            modifier = Modifier
                .wrapContentSize()
                .padding(bottom = 48.dp),
            contentAlignment = Alignment.Center
        ) {
            // leftPerson
            val sizes =  Pair(80.dp, 100.dp)
            // One radius is used for every clip and for the cat's background, so the 5 dp surface
            // frame has the same corners as the pictures.
            val radius = 16.dp
            // Later children draw on top, so the centre cat, added last, covers the edges of the
            // two side pictures.
            Image(
                painter = painterResource(R.drawable.ic_people_running),
                contentDescription = null,
                modifier = Modifier
                    .size(sizes.first, sizes.second)
                    .offset(x = (-70).dp, y = 10.dp)
                    .clip(RoundedCornerShape(radius)),
                contentScale = ContentScale.Crop
            )

            //rightPerson
            Image(
                painter = painterResource(R.drawable.ic_people_diving),
                contentDescription = null,
                modifier = Modifier
                    .size(sizes.first, sizes.second)
                    .offset(x = (60).dp, y = (30).dp)
                    .clip(RoundedCornerShape(radius)),
                contentScale = ContentScale.Crop
            )

            //centerCat
            Image(
                painter = painterResource(R.drawable.ic_cat),
                contentDescription = null,
                modifier = Modifier
                    .offset(x=0.dp, y =(-10).dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(radius))
                    .padding(5.dp)
                    .size(sizes.first, sizes.second)
                    .clip(RoundedCornerShape(radius)),
                contentScale = ContentScale.Crop
            )
        }

        // Strings
        Text(
            text = stringResource(id = R.string.welcome_to_memories),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurface
        )

        // The two padding calls add up: 24 dp on each side, plus 16 dp above and 20 dp below.
        Text(
            text = stringResource(id = R.string.welcome_description),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp, bottom = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // create album Button
        Button(
            onClick = onCreateAlbumClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .height(50.dp)
                .padding(bottom = 8.dp),
            shape = RoundedCornerShape(Dimens.buttonRadius) ,
        ) {
            // On this button, height(50.dp) comes before padding(bottom = 8.dp), so the 8 dp is
            // taken from inside the 50 dp and the drawn button is 42 dp tall.
            Text(stringResource(R.string.create_album))
        }

        // import Text Button
        Text(
            text = stringResource(id = R.string.create_memory),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .padding(8.dp)
                .clickable(onClick = onImportClick),
            color = MaterialTheme.colorScheme.primary
        )
    }
}

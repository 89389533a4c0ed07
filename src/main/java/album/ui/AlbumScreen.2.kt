package album.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zenvaro.terence.sneaker.R
import app.ui.state.UploadTransferState
import theme.Dimens

/**
 * Shows a card for uploadState only while isVisible is true; the action callback receives that
 * state.
 */
@Composable
fun UploadTransferIndicator(
    uploadState: UploadTransferState,
    onActionClick: (UploadTransferState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding sits on AnimatedVisibility's modifier, outside the Surface, so the card's
    // background never covers it.
    AnimatedVisibility(
        visible = uploadState.isVisible,
        modifier = modifier.padding(
            horizontal = Dimens.horizontalPadding(),
            vertical = Dimens.verticalPadding(),
        ),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Dimens.cardRadius()),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 1f),
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            // The same state object is handed down, so onActionClick gets the state that was on
            // screen.
            UploadIndicatorContent(
                state = uploadState,
                onActionClick = onActionClick,
            )
        }
    }
}

@Composable
fun WelcomeScreen(
    onCreateAlbumClick: () -> Unit,
    onImportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.screenPadding()),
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
            // One radius is shared by every clip and by the cat's background so their corners line
            // up; the cat's 5dp padding shows that background as a border around it.
            val radius = 16.dp
            // The Box is sized only by its children's layout sizes, and offset moves drawing
            // without changing them. So it wraps the cat at 80+2×5 = 90 by 110 dp, and the side
            // photos, shifted 70 and 60 dp, spill past its edges. Children draw in order, so the
            // cat declared last sits on top.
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

        // The horizontal 24dp inset matches the create button's, keeping both the same width.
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
            shape = RoundedCornerShape(Dimens.buttonRadius()) ,
        ) {
            ScreenLambdas.createButtonLabel()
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

/*
 * Shows the picture saved for one break-in attempt. The route argument is URL-decoded into a file
 * path, and the file is decoded into a bitmap. The screen then shows either that image or a
 * no-picture message, with the path as a caption. Both steps are remembered by key, so a
 * recomposition with the same argument neither decodes the string nor reads the file again.
 */
package app.security

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zenvaro.terence.sneaker.R
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/** Route `break_in_attempt_viewer/{imagePath}`: the picture kept with one attempt; the path comes URL-encoded. */
@Composable
fun BreakInAttemptViewerScreen(navController: NavController, encodedPath: String?) {
    // A null argument becomes an empty path through orEmpty. Decoding turns escapes back into
    // characters, so a%2Fshot.jpg becomes a/shot.jpg, and a plus sign becomes a space.
    val path = remember(encodedPath) { encodedPath?.let { URLDecoder.decode(it, StandardCharsets.UTF_8.name()) }.orEmpty() }
    // An empty path skips the file read. decodeFile returns null for a missing or undecodable
    // file, which also leads to the no-picture text.
    val bitmap = remember(path) { if (path.isEmpty()) null else BitmapFactory.decodeFile(path) }
    Column(Modifier.fillMaxSize()) {
        BackTitle(navController, R.string.break_in_attempts_title)
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (bitmap != null) {
                Image(bitmap.asImageBitmap(), path, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            } else {
                Text(stringResource(R.string.break_in_attempt_no_picture), Modifier.padding(24.dp))
            }
        }
        if (path.isNotEmpty()) Text(path, Modifier.padding(16.dp))
    }
}

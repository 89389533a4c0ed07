/*
 * Builds a black FrameLayout holding a centered VideoView with a MediaController and points it at
 * the hidden file's local path. Playback starts once the player is prepared, and onPause pauses
 * it.
 */
package com.callalin.activities.video

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.callalin.provider.domain.HiddenFileInfo
import java.io.File

/** Plays a hidden video (extra "hidden_info"); "dir_id" and "file_name" name its album and title. */
class PlayerActivity2 : AppCompatActivity() {
    /**
     * lateinit because it is assigned only after the extra checks pass. onPause tests
     * isInitialized because an early finish skips the assignment.
     */
    lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = intent.getSerializableExtra("hidden_info") as? HiddenFileInfo
        // A missing extra or an empty path closes the screen at once.
        if (info == null || info.path.isNullOrEmpty()) {
            finish()
            return
        }
        // The file_name extra takes precedence over the stored file name.
        title = intent.getStringExtra("file_name") ?: info.fileName
        val root = FrameLayout(this)
        root.setBackgroundColor(android.graphics.Color.BLACK)
        videoView = VideoView(this)
        root.addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setVideoURI(Uri.fromFile(File(info.path)))
        // Starting in the prepared callback begins playback as soon as the file is ready.
        videoView.setOnPreparedListener { videoView.start() }
    }

    override fun onPause() {
        super.onPause()
        if (::videoView.isInitialized) videoView.pause()
    }
}

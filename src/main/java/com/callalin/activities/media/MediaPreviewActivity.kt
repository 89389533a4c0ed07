/*
 * Shows a full-screen, horizontally paged preview of hidden media files and drives it from
 * MediaViewModel's uiState and events LiveData. Touches, menu picks and timers call into the view
 * model, and each state emission redraws the bars, counter, download controls and play button. A
 * one-page snapping RecyclerView reports the settled page back with setCurrentPosition, so the
 * view model owns the current position. A main-thread Handler runs the slideshow. The local
 * slideshowRunning flag is kept in step with state.isSlideshowPlaying, so the timer starts or
 * stops only when the two disagree. One-off events open screens, show toasts or dialogs, or start
 * a cloud follow-up job, which may first ask for notification permission.
 */
package com.callalin.activities.media

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityMediaPreviewBinding
import com.callalin.activities.base.BaseActivity
import com.callalin.activities.setting.FileInfoActivity
import com.callalin.activities.video.PlayerActivity2
import com.callalin.info.CopyInfo
import com.callalin.info.MediaFileInfo
import com.callalin.presentation.components.MediaPagerAdapter
import com.callalin.presentation.viewmodels.MediaViewModel
import com.callalin.presentation.viewmodels.MediaEvent
import com.callalin.provider.domain.HiddenFileInfo
import com.callalin.service.CloudFollowUpWorker
import com.callalin.wiget.SpeedyLinearLayoutManager
import kotlinx.coroutines.launch
import app.ui.state.MediaUiState
import org.koin.androidx.viewmodel.ext.android.viewModel
import t9.FunctionAction
import t9.ShareTarget
import t9.ShareUtils
import app.helper.AdFrequency
import app.helper.AdsHelper
import app.helper.AnalyticsUtil
import app.helper.ExceptionReporter
import app.helper.PreferenceStore
import app.helper.PremiumHelper
import app.helper.SelectionHelper
import app.helper.SneakerUtils
import java.util.Date

class MediaPreviewActivity : BaseActivity() {
    private lateinit var binding: ActivityMediaPreviewBinding

    private val viewModel: MediaViewModel by viewModel()
    /**
     * Holds the confirmed follow-up while the notification permission prompt is open, and is
     * cleared once the launcher result arrives.
     */
    private var pendingFollowUpEvent: MediaEvent.Confirm? = null

    // The follow-up starts whether or not the notification permission was granted
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        pendingFollowUpEvent?.let { startCloudFollowUp(it) }
        pendingFollowUpEvent = null
    }

    /**
     * Built lazily the first time setupRecyclerView reads it. The callbacks handle, in order: a
     * tap toggles the bars, play opens the in-app player, a download error is moved to the UI
     * thread, a download request goes to the view model, and the last one returns the current
     * position, or 0 before any state exists.
     */
    private val pagerAdapter: MediaPagerAdapter by lazy {
        MediaPagerAdapter(
            { toggleControls() },
            { info -> openPlayer(info) },
            { _, _ -> runOnUiThread { showDownloadError() } },
            { info -> viewModel.downloadFile(info) },
            { viewModel.uiState.value?.currentPosition ?: 0 },
        )
    }

    /**
     * Bound to the main looper, so slideshowRunnable always runs on the UI thread.
     */
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * True while slideshowRunnable is posted. The state observer compares it with
     * isSlideshowPlaying to decide whether to start or stop.
     */
    private var slideshowRunning = false
    /**
     * Milliseconds between slides. readIntentExtras replaces it only with a positive stored
     * interval, so 2000 stays when the preference is zero or negative.
     */
    private var slideIntervalMs: Long = 2000
    private var initialPosition = 0

    /**
     * Each tick scrolls one page forward and schedules the next tick. The scroll listener then
     * stores the new position once the scroll settles. With 3 files the ticks go 0→1, 1→2, and the
     * third tick finds position 2 of 3 and ends the show.
     */
    private val slideshowRunnable = object : Runnable {
        override fun run() {
            val state = viewModel.uiState.value ?: return
            if (state.files.isEmpty()) return
            if (state.currentPosition < state.files.size - 1) {
                binding.recycler.smoothScrollToPosition(state.currentPosition + 1)
                handler.postDelayed(this, slideIntervalMs)
            } else {
                // The observer runs within toggleSlideshow, sees the stopped state while
                // slideshowRunning is still set, and calls stopSlideshow.
                viewModel.toggleSlideshow()
                slideshowRunning = false
                // The bars are shown directly rather than through setControlsShown, so a later
                // emission that still has isControlsShown false hides them again.
                binding.layoutTitleBar.isVisible = true
                binding.layoutBottomBar.isVisible = true
                // At the last file this shows the replay icon and label instead of the plain slide
                // button.
                updatePlayButton(false)
                AnalyticsUtil.onEvent("play_slide_end", this@MediaPreviewActivity)
            }
        }
    }

    /**
     * Posted on layoutTitleBar, so removeCallbacks on that same view in toggleControls and
     * recycleData cancels it.
     */
    private val hideControlsRunnable = Runnable {
        hideControlsIfNotFinishing()
    }
    /**
     * Forwarded to PlayerActivity2 as "dir_id". It is empty when the intent carried none.
     */
    private var dirId: String = ""

    /**
     * An exception thrown while dispatching a touch is swallowed, and the event is reported as not
     * consumed.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return try {
            super.dispatchTouchEvent(event)
        } catch (e: Exception) {
            false
        }
    }

    override fun initView() {
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing)
        // In non-debug builds FLAG_SECURE blocks screenshots and screen recording of the previewed
        // media.
        if (!SneakerUtils.isDebug()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // The binding must exist before setupRecyclerView and observeViewModel, because both read
        // it immediately.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_media_preview)
        setupRecyclerView()
        observeViewModel()
    }

    override fun initData() {
        readIntentExtras()
    }

    private fun setupRecyclerView() {
        val layoutManager =
            SpeedyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.recycler.layoutManager = layoutManager
        binding.recycler.adapter = pagerAdapter
        binding.recycler.setHasFixedSize(true)
        // Keeps up to four off-screen pages bound, so swiping back and forth does not rebind them
        // each time.
        binding.recycler.setItemViewCacheSize(4)
        binding.recycler.isNestedScrollingEnabled = true
        // Runs after the first layout pass, so the black status bar colour is applied once the
        // view is attached.
        binding.recycler.post {
            SneakerUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.black)
            )
        }

        // PagerSnapHelper settles the list on exactly one page after each fling, which makes the
        // first completely visible item the current page.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recycler)
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // NO_POSITION comes back when no page is fully on screen. The stored position
                    // is then left unchanged.
                    if (pos != RecyclerView.NO_POSITION) {
                        viewModel.setCurrentPosition(pos)
                    }
                }
            }
        })
        // The click listeners are registered here, together with the list setup, so initView wires
        // everything in one call.
        setClickListeners()
    }

    private fun setClickListeners() {
        binding.back.setOnClickListener { onBackPressed() }
        binding.share.setOnClickListener {
            viewModel.currentFile?.let { viewModel.requestShare(it) }
        }
        binding.export.setOnClickListener { exportCurrent() }
        binding.download.setOnClickListener {
            viewModel.currentFile?.let { viewModel.downloadFile(it) }
        }
        binding.playPause.setOnClickListener { togglePlaying() }
        binding.more.setOnClickListener { showMoreMenu() }
    }

    /**
     * The state observer and the event observer are bound to this activity's lifecycle, so they
     * only receive updates while the activity is active.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(this) { state ->
            binding.progressBar.isVisible = state.isLoading && !state.isDownloading
            binding.loadingIndicator.isVisible = state.isDownloading
            if (state.files.isNotEmpty()) {
                // Only the first non-empty emission jumps to the view model's start position.
                // Marking it initialized stops later emissions from pulling the pager back there
                // after the user swipes.
                if (!viewModel.isInitialized()) {
                    val lm = binding.recycler.layoutManager as? LinearLayoutManager
                    lm?.scrollToPositionWithOffset(state.currentPosition, 0)
                    viewModel.setInitialized()
                }
                // The list is submitted only when it is non-empty, so an empty emission leaves the
                // previous pages in place.
                pagerAdapter.submit(state.files)
            }
            binding.layoutTitleBar.isVisible = state.isControlsShown
            binding.layoutBottomBar.isVisible = state.isControlsShown
            binding.layoutPausePlay.isVisible = state.isControlsShown && state.files.isNotEmpty()
            // Start or stop runs only when the state disagrees with the local flag. Repeated
            // emissions with the same isSlideshowPlaying therefore do not restart the timer or reset the
            // interval.
            if (state.isSlideshowPlaying != slideshowRunning) {
                if (state.isSlideshowPlaying) startSlideshow() else stopSlideshow()
            }
            refreshTopBar(state)
            // getOrNull returns null when the position is outside the loaded list, and
            // refreshDownloadButton then shows the ready layout.
            refreshDownloadButton(state.files.getOrNull(state.currentPosition))
            if (state.isDownloading) {
                // This runs after refreshDownloadButton, which resets progress to 0 whenever no
                // download is running.
                binding.loadingIndicator.progress = state.progress
            }
        }

        // Each event maps to one action. Hide and unhide events are received but not acted on
        // here.
        viewModel.events.observe(this) { event ->
            when (event) {
                is MediaEvent.Error -> SneakerUtils.handleCopyError(
                    this,
                    CopyInfo()
                        .setMsg(event.throwable.message ?: getString(R.string.unknown_error))
                        .setCode(-1001)
                )

                is MediaEvent.Empty -> finish()
                is MediaEvent.Confirm -> showFollowUpDialog(event)
                is MediaEvent.HideEvent, is MediaEvent.UnhideEvent -> Unit
                is MediaEvent.Info -> openFileInfo(event.info)
                is MediaEvent.Share -> shareMedia(event.info)
                is MediaEvent.DownloadComplete -> SneakerUtils.showToast(this, event.message)
                is MediaEvent.ShowMessage -> {
                    // Premium users always get a plain toast. Other users get the ad-backed toast
                    // only when AdFrequency allows one, and a plain toast otherwise.
                    if (PremiumHelper.hasPremiumAccess(this)) {
                        SneakerUtils.showToast(this, event.message)
                    } else if (AdFrequency.INSTANCE.shouldShowAd()) {
                        AdsHelper.showToast(this, event.message)
                    } else {
                        SneakerUtils.showToast(this, event.message)
                    }
                }
            }
        }
    }

    // Shows the error as a dialog when the screen can host one, otherwise as a toast
    private fun showDownloadError() {
        if (isFinishing || isDestroyed) return
        // A dialog is shown only when the activity is resumed and its window is attached. In any
        // other live state a toast is used.
        val resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        val attached = window?.decorView?.isAttachedToWindow == true
        if (resumed && attached) {
            try {
                SneakerUtils.showMessageDialog(this, R.string.hint, R.string.down_load_error) { _, _ -> }
            } catch (e: Exception) {
                ExceptionReporter.reportException(e)
            }
        } else {
            try {
                Toast.makeText(this, getString(R.string.down_load_error), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                ExceptionReporter.reportException(e)
            }
        }
    }

    /**
     * Passes the whole file record, the folder id and the file name to PlayerActivity2, then logs
     * a player event.
     */
    private fun openPlayer(info: HiddenFileInfo) {
        val intent = Intent(this, PlayerActivity2::class.java)
        intent.putExtra("hidden_info", info)
        intent.putExtra("dir_id", dirId)
        intent.putExtra("file_name", info.fileName)
        startActivity(intent)
        AnalyticsUtil.onEvent("player_video", mActivity)
    }

    private fun openWithExternalPlayer(info: HiddenFileInfo) {
        try {
            val mediaFileInfo = MediaFileInfo()
            mediaFileInfo.path = info.path
            // Encrypted files and files with an empty path are skipped without any feedback, so
            // only plain files on disk reach the external player.
            if (!TextUtils.isEmpty(mediaFileInfo.path) && !info.isEncrypted) {
                SneakerUtils.shareVideo(this, mediaFileInfo)
            }
        } catch (e: Exception) {
            ExceptionReporter.reportException(e)
        }
    }

    /**
     * The message is chosen by action: "export" picks the export text and any other action the
     * unhide text. Both are formatted with cloudCount and then pendingQueueSize.
     */
    private fun showFollowUpDialog(event: MediaEvent.Confirm) {
        if (isFinishing || isDestroyed) return
        val message = getString(
            if (event.action == "export") R.string.cloud_follow_up_export_message
            else R.string.cloud_follow_up_unhide_message,
            event.cloudCount,
            event.pendingQueueSize,
        )
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.cloud_follow_up_confirm) { dialog, _ ->
                dialog.dismiss()
                // POST_NOTIFICATIONS is a runtime permission only from API 33. On older devices,
                // or when it is already granted, the follow-up starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    pendingFollowUpEvent = event
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    startCloudFollowUp(event)
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                // Declining still shows the event's own message, so the part of the operation that
                // completed is reported.
                SneakerUtils.showToast(this, event.message)
            }
            .show()
    }

    /**
     * Any pending tick is removed first, so two timers never advance the pager at the same time.
     */
    private fun startSlideshow() {
        handler.removeCallbacks(slideshowRunnable)
        val state = viewModel.uiState.value
        if (state != null && state.files.isNotEmpty()) {
            // Starting at or after the last file rewinds to the start. For example, with 5 files
            // at position 4 the show restarts from position 0.
            if (state.currentPosition >= state.files.size - 1) {
                viewModel.setCurrentPosition(0)
                binding.recycler.scrollToPosition(0)
            }
        }
        // The first advance waits a full interval, so the current slide is shown for the full
        // interval before the first advance.
        handler.postDelayed(slideshowRunnable, slideIntervalMs)
        slideshowRunning = true
        updatePlayButton(true)
        // Keeps the screen awake while slides advance with no touch input. stopSlideshow clears
        // the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        AnalyticsUtil.onEvent("play_slide", this)
    }

    /**
     * Picks one of three bar layouts. A running download shows the progress views. A file that
     * SelectionHelper.canHideFile rejects counts as a pending cloud file and shows the download
     * button. Every other file gets enabled export and share.
     */
    private fun refreshDownloadButton(info: HiddenFileInfo?) {
        SneakerUtils.logMessage("MediaPreviewActivity", "bind: refreshDownloadButton $info")
        SneakerUtils.logMessage("MediaPreviewActivity", "refreshDownloadButton: ${info?.path}")
        val state = viewModel.uiState.value
        val isImporting = state?.isDownloading == true
        val isPendingCloudFile = info != null && !SelectionHelper.canHideFile(info)

        if (isImporting) {
            binding.downloadLoading.isVisible = true
            binding.download.isVisible = false
            binding.loadingIndicator.isVisible = true
            binding.export.alpha = 0.5f
            binding.export.isEnabled = false
            binding.share.isVisible = false
        } else {
            binding.loadingIndicator.isVisible = false
            binding.loadingIndicator.progress = 0
            if (isPendingCloudFile) {
                binding.downloadLoading.isVisible = true
                binding.download.isVisible = true
                binding.export.alpha = 0.5f
                binding.export.isEnabled = false
                binding.share.isVisible = false
            } else {
                binding.downloadLoading.isVisible = false
                binding.download.isVisible = false
                binding.export.alpha = 1f
                binding.export.isEnabled = true
                binding.share.isVisible = true
            }
        }
    }

    private fun refreshTopBar(state: MediaUiState) {
        // The counter is 1-based: position 0 of 12 shows "1/12". The total comes from fileCount,
        // not from the size of the loaded list.
        binding.counter.text = String.format(
            "%s/%s",
            state.currentPosition + 1,
            state.fileCount
        )
        // The date comes from the file at the current position. With no such file, the date text
        // is cleared.
        val info = state.files.getOrNull(state.currentPosition)
        SneakerUtils.logMessage("MediaPreviewActivity", "refreshTopBar info: $info")
        val createdTime = info?.created_time
        if (createdTime != null) {
            try {
                // created_time is parsed as epoch milliseconds and formatted with the device
                // locale's short date pattern. If parsing fails, the exception is caught and the
                // raw value is shown.
                val timeStr = DateFormat.getDateFormat(this).format(Date(createdTime.toLong()))
                binding.createdTime.text = timeStr
            } catch (e: Exception) {
                binding.createdTime.text = createdTime
                ExceptionReporter.reportException(e)
            }
        } else {
            binding.createdTime.text = ""
        }
    }

    /**
     * Any pending auto-hide is cancelled first. Showing the bars schedules a new hide after 4000
     * ms, while hiding them schedules nothing.
     */
    private fun toggleControls() {
        val state = viewModel.uiState.value ?: return
        binding.layoutTitleBar.removeCallbacks(hideControlsRunnable)
        val showing = !state.isControlsShown
        viewModel.setControlsShown(showing)
        if (showing) {
            binding.layoutTitleBar.postDelayed(hideControlsRunnable, 4000)
        }
    }

    private fun togglePlaying() {
        viewModel.toggleSlideshow()
    }

    /**
     * Undoes each step of startSlideshow: it removes the timer, clears the flag, resets the button
     * and lets the screen turn off.
     */
    private fun stopSlideshow() {
        handler.removeCallbacks(slideshowRunnable)
        slideshowRunning = false
        updatePlayButton(false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Picks one of three looks: pause while playing, replay when stopped on the last file, and the
     * slide label otherwise. For example, 5 files at position 4 gives replay, while position 2
     * gives slide.
     */
    private fun updatePlayButton(playing: Boolean) {
        if (playing) {
            binding.playPause.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_pause
                ),
                null,
                null
            )
            binding.playPause.setText(R.string.pause)
        } else {
            val state = viewModel.uiState.value
            if (state != null && state.files.isNotEmpty() &&
                state.currentPosition >= state.files.size - 1
            ) {
                binding.playPause.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_replay_white
                    ),
                    null,
                    null
                )
                binding.playPause.setText(R.string.replay)
            } else {
                binding.playPause.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_play2
                    ),
                    null,
                    null
                )
                binding.playPause.setText(R.string.slide)
            }
        }
    }

    /**
     * SelectionHelper.isVideo chooses the share path. Anything that is not a video is shared as an
     * image.
     */
    private fun shareMedia(info: HiddenFileInfo) {
        if (SelectionHelper.isVideo(info)) {
            shareVideo(info)
        } else {
            shareImage(info)
        }
    }

    private fun shareImage(info: HiddenFileInfo) {
        if (TextUtils.isEmpty(info.path)) return
        AnalyticsUtil.onEvent("share_img", this)
        // The loading view stays up until ShareUtils reports completion or an error. It is hidden
        // only if the activity is still alive at that point.
        showLoading(true)
        ShareUtils.shareImage(
            this,
            info.path,
            "",
            ShareTarget.MORE,
            object : FunctionAction {
                override fun onComplete() {
                    if (SneakerUtils.isActivityAlive(this@MediaPreviewActivity)) {
                        showLoading(false)
                    }
                }

                override fun onError(msg: String) {
                    if (SneakerUtils.isActivityAlive(this@MediaPreviewActivity)) {
                        showLoading(false)
                    }
                }
            }
        )
    }

    private fun shareVideo(info: HiddenFileInfo) {
        if (TextUtils.isEmpty(info.path)) return
        AnalyticsUtil.onEvent("share_video", this)
        // Video sharing passes no callback, so no loading state is shown for it.
        ShareUtils.shareVideo(this, info.path, "", ShareTarget.MORE, null)
    }

    /**
     * Does nothing when there is no current file.
     */
    private fun exportCurrent() {
        val info = viewModel.currentFile ?: return
        viewModel.exportFile(info)
    }

    /**
     * The file is deleted only after the user confirms the move-to-bin dialog.
     */
    private fun confirmDelete(info: HiddenFileInfo) {
        SneakerUtils.showNoticeDialog(
            this,
            getString(R.string.move_to_bin),
            getString(R.string.del_hint2)
        ) { _, _ ->
            viewModel.deleteFile(info)
        }
    }

    private fun openFileInfo(info: HiddenFileInfo) {
        val intent = Intent(this, FileInfoActivity::class.java)
        // The whole file record is sent under the "file_path" key.
        intent.putExtra("file_path", info)
        startActivity(intent)
    }

    private fun showMoreMenu() {
        val anchor = binding.more
        val popupMenu = PopupMenu(this, anchor)
        // The popup is built before this check, but without a current file it is never shown.
        val info = viewModel.currentFile ?: return
        val showHideOption = SelectionHelper.canHideFile(info)
        // This uses the same canHideFile check that refreshDownloadButton uses to mark pending
        // cloud files, so those files get the menu without the hide option.
        val menuRes = if (showHideOption) R.menu.menu_preview_more else R.menu.menu_preview_more_without_hide
        popupMenu.menuInflater.inflate(menuRes, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.openPlayer -> openWithExternalPlayer(info)
                R.id.info -> viewModel.showInfo(info)
                R.id.delete -> confirmDelete(info)
                R.id.unhide -> unhideCurrent()
            }
            // Returning true marks every menu click as handled, including item ids not listed
            // above.
            true
        }
        popupMenu.show()
    }

    private fun unhideCurrent() {
        val info = viewModel.currentFile ?: return
        // The pair's first value becomes the dialog title. The second is put into the hint text,
        // and an empty string is used when it is null.
        val folderInfo = viewModel.buildFolderInfo(info)
        SneakerUtils.showInfoDialog(
            this,
            folderInfo.first,
            getString(R.string.unhide_to_album_hint, folderInfo.second ?: "")
        ) { _, _ ->
            viewModel.unhideFile(info, model.FileMode.ORIGINAL)
        }
    }

    private fun readIntentExtras() {
        intent?.let {
            // The start page defaults to 0 and the folder id to empty. The whole intent is passed
            // to viewModel.initialize.
            initialPosition = it.getIntExtra("pos", 0)
            dirId = it.getStringExtra("dir_id") ?: ""
            SneakerUtils.logMessage("MediaPreviewActivity", "initialPosition: $initialPosition")
            viewModel.initialize(it)
        }
        val intervalSeconds = PreferenceStore.getInstance().getInt(
            R.string.slide_playing_key,
            resources.getInteger(R.integer.default_interval)
        )
        // The stored interval is in seconds and falls back to the default_interval integer
        // resource.
        if (intervalSeconds > 0) {
            slideIntervalMs = SneakerUtils.secondsToMillis(intervalSeconds).toLong()
        }
    }

    private fun startCloudFollowUp(event: MediaEvent.Confirm) {
        // The launch runs in lifecycleScope, so the coroutine is cancelled if the activity is
        // destroyed before startFollowUp returns.
        lifecycleScope.launch {
            val result = CloudFollowUpWorker.startFollowUp(
                this@MediaPreviewActivity,
                event.action,
                event.folderId,
                event.files,
                event.destination
            )
            // Only Started shows the started toast. Every other result also shows event.message,
            // after one of the specific toasts for AlreadyRunning, Offline or NotEnoughSpace.
            if (result == CloudFollowUpWorker.StartResult.Started) {
                SneakerUtils.showToastResId(this@MediaPreviewActivity, R.string.cloud_follow_up_started)
            } else {
                when (result) {
                    CloudFollowUpWorker.StartResult.AlreadyRunning -> SneakerUtils.showToastResId(
                        this@MediaPreviewActivity,
                        R.string.cloud_follow_up_already_running
                    )
                    CloudFollowUpWorker.StartResult.Offline -> SneakerUtils.showToastResId(
                        this@MediaPreviewActivity,
                        R.string.cloud_follow_up_offline
                    )
                    CloudFollowUpWorker.StartResult.NotEnoughSpace -> SneakerUtils.showToastResId(
                        this@MediaPreviewActivity,
                        R.string.space_not_enough
                    )
                    else -> Unit
                }
                SneakerUtils.showToast(this@MediaPreviewActivity, event.message)
            }
        }
    }

    /**
     * Removes both pending runnables, so neither the auto-hide nor the slideshow timer fires after
     * teardown.
     */
    override fun recycleData() {
        binding.layoutTitleBar.removeCallbacks(hideControlsRunnable)
        handler.removeCallbacks(slideshowRunnable)
    }

    override fun onStop() {
        super.onStop()
        // The local timer is stopped first and the flag cleared, and then the view model is
        // toggled. This way the view model no longer reports a slideshow that is not running once
        // the activity stops.
        if (slideshowRunning) {
            stopSlideshow()
            viewModel.toggleSlideshow()
        }
        binding.recycler.removeCallbacks(null)
    }

    /**
     * Skipped while finishing, so no state change is pushed during the exit.
     */
    private fun hideControlsIfNotFinishing() {
        if (!isFinishing) {
            viewModel.setControlsShown(false)
        }
    }
}

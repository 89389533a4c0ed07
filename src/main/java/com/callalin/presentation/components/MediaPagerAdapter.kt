/*
 * Holds its own copy of the files to page through and rebinds every page when that list is
 * replaced. Each bind asks SelectionHelper.canHideFile whether a file is local: local pages show
 * the play button for videos and load from the path, other pages show the download button and load
 * from the url. The page at currentPos gets higher Glide priority, and load failures on non-local
 * pages go to onError.
 */
package com.callalin.presentation.components

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.helper.SelectionHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.callalin.provider.domain.HiddenFileInfo
import com.zenvaro.terence.sneaker.R
import java.io.File

/**
 * The pages of the media preview, one file each, loaded through Glide: the local hidden copy, or
 * for a file only in the cloud its encrypted picture. A tap toggles the bars; a video's play button
 * opens the player; a cloud file's download button fetches it.
 */
class MediaPagerAdapter(
    private val toggle: () -> Unit,
    private val openPlayer: (HiddenFileInfo) -> Unit,
    private val onError: (Any?, Any?) -> Unit,
    private val download: (HiddenFileInfo) -> Unit,
    private val currentPos: () -> Int,
) : RecyclerView.Adapter<MediaPagerAdapter.PageHolder>() {
    private val items = ArrayList<HiddenFileInfo>()

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.requireViewById<ImageView>(R.id.page_image)
        val play: ImageView = view.requireViewById<ImageView>(R.id.page_play)
        val download: ImageView = view.requireViewById<ImageView>(R.id.page_download)
    }

    /**
     * Copies the list so later changes to the caller's list do not show; notifyDataSetChanged
     * rebinds all pages because no diff is computed.
     */
    fun submit(list: List<HiddenFileInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_media_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val info = items[position]
        // This flag decides the buttons, the Glide model and whether failures are reported.
        val local = SelectionHelper.canHideFile(info)
        // Listeners are set on every bind, so a recycled holder acts on the file now at its
        // position.
        holder.itemView.setOnClickListener { toggle() }
        holder.play.visibility = if (local && SelectionHelper.isVideo(info)) View.VISIBLE else View.GONE
        holder.play.setOnClickListener { openPlayer(info) }
        holder.download.visibility = if (local) View.GONE else View.VISIBLE
        holder.download.setOnClickListener { download(info) }
        // A non-local file with no url gives a null model, which Glide treats as a failed load.
        val model: Any? = if (local) File(info.path) else info.url?.let { GlideUrl(it) }
        // currentPos is read at bind time, so only the page current then gets HIGH; priority does
        // not change as the user swipes.
        Glide.with(holder.image)
            .load(model)
            .priority(if (position == currentPos()) Priority.HIGH else Priority.NORMAL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirst: Boolean): Boolean {
                    // Only a cloud file's download can fail this way; a local page just stays blank.
                    if (!local) onError(e, model)
                    // Returning false leaves Glide to apply its own failure handling to the
                    // target.
                    return false
                }

                // Returning false lets Glide set the drawable on the ImageView itself.
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, source: DataSource, isFirst: Boolean): Boolean = false
            })
            .into(holder.image)
    }
}

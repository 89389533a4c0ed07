/*
 * Holds the media preview screen's views. A title bar carries back, a counter and the creation
 * time, a RecyclerView shows the items, and a bottom bar carries download, export, share and more
 * actions. Play/pause, loading and progress views sit alongside. Each field is found by id once in
 * the constructor and never reassigned, so callers can use them directly after inflation.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvaro.terence.sneaker.R;

/** The binding of activity_media_preview.xml, as the data-binding compiler would write it (no variables). */
public class ActivityMediaPreviewBinding extends NoVariableBinding {
    public final ImageView back;
    public final TextView counter;
    public final TextView createdTime;
    public final ImageView download;
    /**
     * Typed as a plain View, so callers can change its visibility but need a cast for anything
     * specific to its class; the same holds for layoutPausePlay.
     */
    public final View downloadLoading;
    public final ImageView export;
    public final LinearLayout layoutBottomBar;
    public final View layoutPausePlay;
    public final LinearLayout layoutTitleBar;
    public final ProgressBar loadingIndicator;
    public final ImageView more;
    public final TextView playPause;
    public final ProgressBar progressBar;
    public final RecyclerView recycler;
    public final ImageView share;

    /**
     * Built only by AppBindingMapper, for the activity_media_preview layout. An id absent from
     * that layout leaves its field null.
     */
    ActivityMediaPreviewBinding(DataBindingComponent component, View root) {
        super(component, root);
        back = root.findViewById(R.id.back);
        counter = root.findViewById(R.id.counter);
        createdTime = root.findViewById(R.id.created_time);
        download = root.findViewById(R.id.download);
        downloadLoading = root.findViewById(R.id.download_loading);
        export = root.findViewById(R.id.export);
        layoutBottomBar = root.findViewById(R.id.layout_bottom_bar);
        layoutPausePlay = root.findViewById(R.id.layout_pause_play);
        layoutTitleBar = root.findViewById(R.id.layout_title_bar);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        more = root.findViewById(R.id.more);
        playPause = root.findViewById(R.id.play_pause);
        progressBar = root.findViewById(R.id.progress_bar);
        recycler = root.findViewById(R.id.recycler);
        share = root.findViewById(R.id.share);
    }
}

package com.callalin.interfaces;

import com.callalin.info.CopyInfo;

import java.util.List;

/** Hears a file task (UnhideTask): its start, progress, and outcome. */
public interface FileTaskListener {
    void onStart();

    /** One more file done. */
    void onProgress(int count);

    /** The share of the current file copied, 0 to 1. */
    void onCopyProgress(double progress);

    /** The files handled and the files skipped (no local copy). */
    void onComplete(boolean success, List done, List skipped);

    void onFailure(CopyInfo copyInfo);
}

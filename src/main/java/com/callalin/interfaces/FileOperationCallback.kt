package com.callalin.interfaces

import com.callalin.info.CopyInfo

/** Hears of a file task: its start, each step done, a failure, and its end. */
interface FileOperationCallback {
    fun onStart()

    fun onProgress(increase: Int)

    fun onFailure(error: CopyInfo)

    fun onComplete(status: Boolean, vararg objects: Any)
}

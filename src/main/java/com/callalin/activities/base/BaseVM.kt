package com.callalin.activities.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A view model that tells its screen what happened through one stream of typed events. */
open class BaseVM : ViewModel() {
    val liveData = MutableLiveData<Event>()

    class Event(val type: String, val data: Any?)
}

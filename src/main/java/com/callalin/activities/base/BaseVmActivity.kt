package com.callalin.activities.base

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** An activity whose content is a data-bound layout and whose logic lives in a view model. */
open class BaseVmActivity : AppCompatActivity() {
    fun <T : ViewDataBinding> bindContentView(activity: Activity, layoutId: Int): T =
        DataBindingUtil.setContentView(activity, layoutId)

    fun <T : ViewModel> obtainViewModel(activity: ViewModelStoreOwner, modelClass: Class<T>): T =
        ViewModelProvider(activity)[modelClass]
}

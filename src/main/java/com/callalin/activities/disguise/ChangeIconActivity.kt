/*
 * Builds the app-disguise screen: a list of launcher identities, each pairing a display name and
 * icon with a launcher component name. initData asks the package manager which option is active,
 * then lays out dataList as a header, the active option, a second header and the remaining
 * options, and initView hands that list to ChangeIconAdapter. A tap on an inactive option either
 * asks for confirmation in an icon dialog or, for the fake-app option, first opens
 * DisguiseSettingActivity and waits for RESULT_OK in onActivityResult. Both routes end in
 * hideDisguise, which passes the chosen component and the other options' components to
 * AppUtils.setLauncherComponent and closes the screen.
 */
package com.callalin.activities.disguise

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityChangeIconBinding
import com.callalin.activities.base.BaseActivity
import com.callalin.info.DisguiseInfo
import app.helper.SneakerUtils
import utils.AppUtils
import utils.ResourceUtils

class ChangeIconActivity : BaseActivity() {
    /**
     * Candidate disguises in display order; after initData it holds only the options that are not
     * currently active.
     */
    private val options: ArrayList<DisguiseInfo> = ArrayList<DisguiseInfo>()
    /**
     * Rows handed to the adapter, headers included; hideDisguise removes the chosen row before
     * collectComponentNames reads it.
     */
    private lateinit var dataList: ArrayList<DisguiseInfo>
    /**
     * Last tapped row, kept so onActivityResult knows what to apply once the settings screen
     * returns.
     */
    private var selectedInfo: DisguiseInfo? = null
    private lateinit var mBinding: ActivityChangeIconBinding

    override fun initData() {
        dataList = ArrayList<DisguiseInfo>()
        // Every option starts as TYPE_DISABLED, and only the one findEnabledDisguise returns is
        // switched to TYPE_ENABLED below; this entry shows the app's own name.
        val disableDisplayData = DisguiseInfo(
            DisguiseInfo.TYPE_DISABLED,
            "",
            SneakerUtils.getAppName(this),
            ResourceUtils.getDrawableId("com.sneakergif.secretgallery"),
            "com.zenvaro.terence.sneaker.splash"
        )
        options.add(disableDisplayData)
        options.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_DISABLED,
                "",
                getString(R.string.fake_app_name),
                R.drawable.ic_avatar,
                "com.zenvaro.terence.sneaker.fake"
            )
        )
        options.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_DISABLED,
                "",
                getString(R.string.calculator),
                R.drawable.ic_click,
                "com.zenvaro.terence.sneaker.calculator"
            )
        )
        options.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_DISABLED,
                "",
                getString(R.string.weather),
                R.drawable.ic_donut,
                "com.zenvaro.terence.sneaker.weather"
            )
        )
        options.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_DISABLED,
                "",
                getString(R.string.time),
                R.drawable.ic_checked,
                "com.zenvaro.terence.sneaker.clock"
            )
        )
        options.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_DISABLED,
                "",
                getString(R.string.compass),
                R.drawable.ic_dictionary,
                "com.zenvaro.terence.sneaker.compass"
            )
        )
        // Must run after all options are added, because it scans options in order; with no match
        // it returns a fresh DisguiseInfo() that options does not contain, so the remove below
        // leaves options unchanged.
        val enabledInfo = findEnabledDisguise()
        enabledInfo.type = DisguiseInfo.TYPE_ENABLED
        // Header rows carry their caption in the second argument and have no name, icon or
        // component.
        dataList.add(
            DisguiseInfo(
                DisguiseInfo.TYPE_HEADER,
                getString(R.string.current_app_name), "", 0, ""))
        dataList.add(enabledInfo)
        dataList.add(DisguiseInfo(
            DisguiseInfo.TYPE_HEADER,
            getString(R.string.change_app_name_below),
            "",
            0,
            "")
        )
        // Without this removal the active option would appear twice: under the current-name header
        // and again among the choices.
        options.remove(enabledInfo)
        dataList.addAll(options)
    }

    override fun initView() {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_change_icon)
        setContentView(mBinding.root)
        val adapter = ChangeIconAdapter(this)
        mBinding.titleBar.tvTitle.setText(R.string.app_disguise)
        mBinding.titleBar.ivBack.setOnClickListener({ view -> onBackClick(this, view) })
        mBinding.recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.layoutManager = layoutManager
        adapter.setData(dataList)
        adapter.setOnItemClickListener({ item, position -> onItemClick(this, item as DisguiseInfo, position) })
    }

    override fun recycleData() {}

    companion object {
        private var REQUEST_CODE_SETTINGS = 101
        private fun onBackClick(activity: ChangeIconActivity, view: View) {
            activity.finish()
        }

        private fun onItemClick(activity: ChangeIconActivity, disguiseInfo: DisguiseInfo, position: Int) {
            val type = disguiseInfo.type
            // selectedInfo is set even for header or active rows, but it is only read after a
            // settings result, which only the fake-app branch can produce.
            activity.selectedInfo = disguiseInfo
            if (type == DisguiseInfo.TYPE_HEADER || type == DisguiseInfo.TYPE_ENABLED) {
                return
            }
            // The fake-app disguise needs its settings filled in before it can be applied
            if (TextUtils.equals(disguiseInfo.componentName, "com.zenvaro.terence.sneaker.fake")) {
                val intent = Intent(activity.mActivity, DisguiseSettingActivity::class.java)
                activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS)
            } else {
                SneakerUtils.showIconDialog(
                    activity.mActivity, R.string.sure_change_to_name, R.string.confirm, R.string.cancel,
                    disguiseInfo.appIcon,
                    { dialog: MaterialDialog, action: DialogAction -> onConfirmDisguise(activity, disguiseInfo, dialog, action) }, null
                )
            }
        }

        private fun onConfirmDisguise(activity: ChangeIconActivity, info: DisguiseInfo, dialog: MaterialDialog, action: DialogAction) {
            activity.hideDisguise(info)
        }
    }

    private fun hideDisguise(info: DisguiseInfo?) {
        if (info == null) return
        // Removing the chosen row first means collectComponentNames lists every other option,
        // including the one active until now, but not the chosen one; choosing the calculator
        // while the first entry is active passes the calculator component plus the five others.
        dataList.remove(info)
        AppUtils.setLauncherComponent(mActivity, info.componentName, collectComponentNames())
        AppUtils.showSuccessToast(mActivity, mActivity.getString(R.string.hide_info_success))
        finish()
    }

    private fun collectComponentNames(): List<String> {
        val result = ArrayList<String>()
        for (disguise in dataList)
            if (disguise.type != DisguiseInfo.TYPE_HEADER) result.add(disguise.componentName)

        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a settings screen that returns RESULT_OK applies the disguise; backing out never
        // reaches hideDisguise.
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == RESULT_OK) {
            hideDisguise(selectedInfo)
        }
    }

    // Returns the option whose launcher component is currently enabled
    private fun findEnabledDisguise(): DisguiseInfo {
        for (option in options) {
            val status = packageManager.getComponentEnabledSetting(
                ComponentName(packageName, option.componentName)
            )
            // DEFAULT counts as enabled because a component never explicitly toggled reports
            // DEFAULT, so the scan returns the first such option in list order.
            if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            )
                return option
        }
        return DisguiseInfo()
    }
}

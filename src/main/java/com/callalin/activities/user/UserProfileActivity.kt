/*
 * Shows another user's profile, picked by a chat id from the launching intent, and lets the viewer
 * report that user. onCreate binds the layout, asks UserProfileVm to load the profile and observes
 * its liveData. Each event goes through handleViewModelEvent to bindProfile, the report dialog or
 * a toast. The layout reads nickName, age, motto and reportTitle as observable fields, so
 * bindProfile only sets them and toggles view visibility. Reporting takes two steps: the view
 * model fetches and caches the reason list, and the reason picked in the dialog is sent back to
 * it.
 */
package com.callalin.activities.user

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.databinding.ObservableField
import com.zenvaro.terence.sneaker.R
import com.zenvaro.terence.sneaker.databinding.ActivityUserProfileBinding
import com.callalin.activities.base.BaseVM
import com.callalin.activities.base.BaseVmActivity
import com.callalin.appctrl.ScreenTimeoutController
import com.callalin.entity.ReportInfo
import com.callalin.entity.response.UserProfileInfo
import app.helper.SneakerUtils
import coil.load

class UserProfileActivity : BaseVmActivity() {

    private lateinit var viewModel: UserProfileVm
    private lateinit var binding: ActivityUserProfileBinding

    private val nickNameField = ObservableField<CharSequence>()
    val nickName: ObservableField<CharSequence> get() = nickNameField
    private val ageField = ObservableField<CharSequence>()
    val age: ObservableField<CharSequence> get() = ageField
    private val mottoField = ObservableField<CharSequence>()
    val motto: ObservableField<CharSequence> get() = mottoField
    private val reportTitleField = ObservableField<CharSequence>()
    val reportTitle: ObservableField<CharSequence> get() = reportTitleField

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the status bar while keeping its insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        binding = bindContentView<ActivityUserProfileBinding>(this, R.layout.activity_user_profile).also {
            viewModel = obtainViewModel(this, UserProfileVm::class.java)
            it.setActivity(this)
        }
        val chatId = intent.getStringExtra(UserProfileVm.chatIdKey)
        SneakerUtils.logMessage(UserProfileVm.tag, "chatId=$chatId")
        viewModel.loadUserProfile(chatId!!)
        viewModel.liveData.observe(this) { event -> handleViewModelEvent(this, event) } // automatic remove observer
        // A timeout of 30 holds while this screen exists, and onDestroy sets it back to 0.
        ScreenTimeoutController.getInstance(this).timeout = 30
    }

    override fun onDestroy() {
        super.onDestroy()
        ScreenTimeoutController.getInstance(this).timeout = 0
    }

    private fun bindProfile(userProfile: UserProfileInfo) {
        reportTitleField.set(getString(R.string.tv_report_sb, userProfile.nickName))
        // When an age is present, a comma goes after the nick name so the line reads like "Nick,
        // 24". Without an age, nameText is hidden and the bare nick name is shown.
        if (!userProfile.age.isNullOrEmpty()) {
            binding.nameText.visibility = View.VISIBLE
            ageField.set(userProfile.age)
            nickNameField.set(userProfile.nickName + ",")
        } else {
            binding.nameText.visibility = View.GONE
            nickNameField.set(userProfile.nickName)
        }
        // An empty or null motto hides bioText and leaves mottoField as it was.
        if (!userProfile.motto.isNullOrEmpty()) {
            binding.bioText.visibility = View.VISIBLE
            mottoField.set(userProfile.motto)
        } else {
            binding.bioText.visibility = View.GONE
        }
        // Gender 2 and 1 each pick a bundled drawable, and any other value leaves the avatar image
        // as the layout set it.
        if (userProfile.gender == 2) {
            binding.avatarImage.setImageResource(R.drawable.ic_profile_man)
        } else if (userProfile.gender == 1) {
            binding.avatarImage.setImageResource(R.drawable.ic_profile_women)
        }
        // Coil loads the avatar URL into the background image, not into avatarImage.
        binding.backgroundImage.load(userProfile.avatarUrl)
    }

    /**
     * When the cache is empty, a tap only starts a fetch. The dialog opens once the view model
     * posts the reportListKey event, and later taps reuse the cached list without a request.
     */
    fun onReportClick(){
        val list = viewModel.cachedReportList
        if (SneakerUtils.isListEmpty(list)){
            viewModel.loadReportList(this)
        }else{
            showReportDialog(list)
        }
    }

    private fun showReportDialog(list: List<ReportInfo>?){
        // Dialog rows are the reportContent strings in list order, so the tapped index i maps
        // straight back to the same ReportInfo.
        val items = Array(list!!.size) { "" }
        list.forEachIndexed { index, reportInfo -> items[index] = reportInfo.reportContent }
        AlertDialog.Builder(this)
                .setItems(items) { _, i ->
                    viewModel.reportSomeone(this, list[i])
                }
                .show()
    }


    companion object {
        // handle view model event
        private fun handleViewModelEvent(activity: UserProfileActivity, event: BaseVM.Event) {
            // Event types not listed here are ignored. The casts rely on the view model posting a
            // UserProfileInfo for "success" and a List<ReportInfo> for reportListKey.
            when (event.type) {
                "error" -> SneakerUtils.showToastObject(activity, event.data)
                "success" -> (event.data as UserProfileInfo).also { activity.bindProfile(it) }
                UserProfileVm.reportListKey -> (event.data as List<ReportInfo>).also { activity.showReportDialog(it) }
                UserProfileVm.reportSuccessKey -> SneakerUtils.showToast(activity, activity.getString(R.string.report_success))
            }
        }
    }
}

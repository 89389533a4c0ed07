/*
 * Maps layout resource ids to the binding classes that wrap a view inflated from that layout, for
 * the androidx data binding runtime. A layout id is first translated through layoutIndex into a
 * dense index from 1 to 57. getDataBinder then splits that index into blocks of 50 and passes it
 * to createFirstGroupBinder or createSecondGroupBinder. Each of those checks the root view's tag
 * against the expected string before it constructs the matching binding. getLayoutId goes the
 * other way, from a tag string back to the layout id, and convertBrIdToString turns small integer
 * ids into names; both read tables in nested classes that are built lazily, and
 * collectDependencies returns one further mapper from the library's base adapters package.
 */
package com.zenvaro.terence.sneaker;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvaro.terence.sneaker.databinding.ActivityAccountDeleteBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityApiTestBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityAppFingerprintBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityAppPatternlockBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityBuyPremiumBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityCancelPremiumBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityChangeIconBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityCloudSettingBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityCoverSetBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityCustomDirPickerBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDeviceMigrateBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDianwanInfoBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDianwanLoadingBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDianwanWebviewBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDirectoryLockBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDirectoryLockSetBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDirectoryPickerBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityDisguiseSettingBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityFileInfoBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityFindBackImgBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityFlabbyBirdBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityGetBackPatternBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityHideSuccessBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityHomeBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityImagePickerBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityIntermediateAdBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityLockSettingBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityLoginDialogBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityMediaPreviewBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityNewDeviceBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityNicknameEditBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityOldDeviceBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityPatternPreferBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityPlayer2BindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityPremiumStateBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityPrivacyHintBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityRequestPermissionBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityRequestSdcardWriteBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityRestoreBackupBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivitySelectPayTypeBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivitySelectTypeBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivitySettingPreferenceBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityTransferListBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityUserInfoBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityUsernameUpdateBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityVideoPickerBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityWebViewBindingImpl;
import com.zenvaro.terence.sneaker.databinding.ActivityWxSubscribeBindingImpl;
import com.zenvaro.terence.sneaker.databinding.FingerprintDialogContainerBindingImpl;
import com.zenvaro.terence.sneaker.databinding.FragmentFunctionBindingImpl;
import com.zenvaro.terence.sneaker.databinding.FragmentTransferListBindingImpl;
import com.zenvaro.terence.sneaker.databinding.FragmentUserBindingImpl;
import com.zenvaro.terence.sneaker.databinding.LayoutDirectoryLockBindingImpl;
import com.zenvaro.terence.sneaker.databinding.LayoutMigrateBindingImpl;
import com.zenvaro.terence.sneaker.databinding.LayoutSplash2BindingImpl;
import com.zenvaro.terence.sneaker.databinding.LayoutSplashMinimalBindingImpl;
import com.zenvaro.terence.sneaker.databinding.LayoutToolBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static final tables and methods that keep no per-call state, so one instance can
 * serve any number of lookups; all per-call data arrives through the parameters.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are the dense indexes 1 to 57 that the switch statements
   * below use; the capacity matches the 57 entries. A missing key reads as 0, which getDataBinder
   * treats as a layout this mapper does not cover.
   */
  private static final SparseIntArray layoutIndex = new SparseIntArray(57);

  static {
    // Each index here must match the case number that builds the same layout's binding in
    // createFirstGroupBinder or createSecondGroupBinder. The list must also stay contiguous from
    // 1, because getDataBinder assumes index n belongs to block (n - 1) / 50. Adding a layout
    // means adding an entry here, a case in the right group method, and a tag entry in
    // InnerLayoutIdLookup.
    layoutIndex.put(R.layout.activity_account_delete, 1);
    layoutIndex.put(R.layout.activity_api_test, 2);
    layoutIndex.put(R.layout.activity_app_fingerprint, 3);
    layoutIndex.put(R.layout.activity_app_patternlock, 4);
    layoutIndex.put(R.layout.activity_buy_premium, 5);
    layoutIndex.put(R.layout.activity_cancel_premium, 6);
    layoutIndex.put(R.layout.activity_change_icon, 7);
    layoutIndex.put(R.layout.activity_cloud_setting, 8);
    layoutIndex.put(R.layout.activity_cover_set, 9);
    layoutIndex.put(R.layout.activity_custom_dir_picker, 10);
    layoutIndex.put(R.layout.activity_device_migrate, 11);
    layoutIndex.put(R.layout.activity_dianwan_info, 12);
    layoutIndex.put(R.layout.activity_dianwan_loading, 13);
    layoutIndex.put(R.layout.activity_dianwan_webview, 14);
    layoutIndex.put(R.layout.activity_directory_lock, 15);
    layoutIndex.put(R.layout.activity_directory_lock_set, 16);
    layoutIndex.put(R.layout.activity_directory_picker, 17);
    layoutIndex.put(R.layout.activity_disguise_setting, 18);
    layoutIndex.put(R.layout.activity_file_info, 19);
    layoutIndex.put(R.layout.activity_find_back_img, 20);
    layoutIndex.put(R.layout.activity_flabby_bird, 21);
    layoutIndex.put(R.layout.activity_get_back_pattern, 22);
    layoutIndex.put(R.layout.activity_hide_success, 23);
    layoutIndex.put(R.layout.activity_home, 24);
    layoutIndex.put(R.layout.activity_image_picker, 25);
    layoutIndex.put(R.layout.activity_intermediate_ad, 26);
    layoutIndex.put(R.layout.activity_lock_setting, 27);
    layoutIndex.put(R.layout.activity_login_dialog, 28);
    layoutIndex.put(R.layout.activity_media_preview, 29);
    layoutIndex.put(R.layout.activity_new_device, 30);
    layoutIndex.put(R.layout.activity_nickname_edit, 31);
    layoutIndex.put(R.layout.activity_old_device, 32);
    layoutIndex.put(R.layout.activity_pattern_prefer, 33);
    layoutIndex.put(R.layout.activity_player2, 34);
    layoutIndex.put(R.layout.activity_premium_state, 35);
    layoutIndex.put(R.layout.activity_privacy_hint, 36);
    layoutIndex.put(R.layout.activity_request_permission, 37);
    layoutIndex.put(R.layout.activity_request_sdcard_write, 38);
    layoutIndex.put(R.layout.activity_restore_backup, 39);
    layoutIndex.put(R.layout.activity_select_pay_type, 40);
    layoutIndex.put(R.layout.activity_select_type, 41);
    layoutIndex.put(R.layout.activity_setting_preference, 42);
    layoutIndex.put(R.layout.activity_transfer_list, 43);
    layoutIndex.put(R.layout.activity_user_info, 44);
    layoutIndex.put(R.layout.activity_username_update, 45);
    layoutIndex.put(R.layout.activity_video_picker, 46);
    layoutIndex.put(R.layout.activity_web_view, 47);
    layoutIndex.put(R.layout.activity_wx_subscribe, 48);
    layoutIndex.put(R.layout.fingerprint_dialog_container, 49);
    layoutIndex.put(R.layout.fragment_function, 50);
    layoutIndex.put(R.layout.fragment_transfer_list, 51);
    layoutIndex.put(R.layout.fragment_user, 52);
    layoutIndex.put(R.layout.layout_directory_lock, 53);
    layoutIndex.put(R.layout.layout_migrate, 54);
    layoutIndex.put(R.layout.layout_splash2, 55);
    layoutIndex.put(R.layout.layout_splash_minimal, 56);
    layoutIndex.put(R.layout.layout_tool_bar, 57);
  }

  /**
   * Builds the binding for a single root view. It returns null when layoutId is not in
   * layoutIndex, throws when the view has no tag or the wrong tag, and otherwise returns a new
   * binding for that layout; a new instance is created on every call and nothing is cached.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for ids that were never put. The positive check below therefore
    // separates this mapper's layouts from any other layout id, and any other id falls through to
    // the null return.
    int localizedLayoutId = layoutIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read once, before dispatch, because every case compares it. A null tag is
      // rejected here with a RuntimeException. Without this check it would reach the equals tests,
      // fail them, and produce the invalid-tag IllegalArgumentException instead.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The outer switch has only a default branch, so every positive index reaches the group
      // computation.
      switch(localizedLayoutId) {
        default: {
          // Layouts are dispatched in groups of 50
          int groupId = (localizedLayoutId - 1) / 50;
          // Worked example: index 1 gives (1 - 1) / 50 = 0 and index 50 gives 49 / 50 = 0, so both
          // go to the first group. Index 51 gives 50 / 50 = 1 and index 57 gives 56 / 50 = 1, so
          // both go to the second group. An index above 100 would give group 2, leave this switch
          // and end at the null return.
          switch (groupId) {
            case 0: {
              // The already-read tag is passed down so the group method does not fetch it again;
              // the view goes to the binding constructor unchanged.
              return createFirstGroupBinder(component, view, localizedLayoutId, tag);
            }
            case 1: {
              return createSecondGroupBinder(component, view, localizedLayoutId, tag);
            }
          }
        }
      }
    }
    // Reached for layout ids absent from layoutIndex, and for any index the group methods do not
    // handle; callers receive null, not an exception, for layouts this mapper does not cover.
    return null;
  }

  /**
   * Handles indexes 1 through 50. Each case accepts only the exact tag string recorded for its
   * layout. Any other tag throws IllegalArgumentException naming the layout and echoing the
   * received tag, so no binding is built over a view whose tag names a different layout.
   */
  private final ViewDataBinding createFirstGroupBinder(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
    // Cases are keyed by layoutIndex values, not by R.layout ids, which is why getDataBinder must
    // translate the id before calling here.
    switch(localizedLayoutId) {
      case 1: {
        // The string literal sits on the left of equals, so any tag object can be compared; a tag
        // that is not an equal String simply fails the match and reaches the throw.
        if ("layout/activity_account_delete_0".equals(tag)) {
          return new ActivityAccountDeleteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_account_delete is invalid. Received: " + tag);
      }
      case 2: {
        if ("layout/activity_api_test_0".equals(tag)) {
          return new ActivityApiTestBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_api_test is invalid. Received: " + tag);
      }
      case 3: {
        if ("layout/activity_app_fingerprint_0".equals(tag)) {
          return new ActivityAppFingerprintBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_app_fingerprint is invalid. Received: " + tag);
      }
      case 4: {
        if ("layout/activity_app_patternlock_0".equals(tag)) {
          return new ActivityAppPatternlockBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_app_patternlock is invalid. Received: " + tag);
      }
      case 5: {
        if ("layout/activity_buy_premium_0".equals(tag)) {
          return new ActivityBuyPremiumBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_buy_premium is invalid. Received: " + tag);
      }
      case 6: {
        if ("layout/activity_cancel_premium_0".equals(tag)) {
          return new ActivityCancelPremiumBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cancel_premium is invalid. Received: " + tag);
      }
      case 7: {
        if ("layout/activity_change_icon_0".equals(tag)) {
          return new ActivityChangeIconBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_change_icon is invalid. Received: " + tag);
      }
      case 8: {
        if ("layout/activity_cloud_setting_0".equals(tag)) {
          return new ActivityCloudSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cloud_setting is invalid. Received: " + tag);
      }
      case 9: {
        if ("layout/activity_cover_set_0".equals(tag)) {
          return new ActivityCoverSetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_cover_set is invalid. Received: " + tag);
      }
      case 10: {
        if ("layout/activity_custom_dir_picker_0".equals(tag)) {
          return new ActivityCustomDirPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_custom_dir_picker is invalid. Received: " + tag);
      }
      case 11: {
        if ("layout/activity_device_migrate_0".equals(tag)) {
          return new ActivityDeviceMigrateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_device_migrate is invalid. Received: " + tag);
      }
      case 12: {
        if ("layout/activity_dianwan_info_0".equals(tag)) {
          return new ActivityDianwanInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dianwan_info is invalid. Received: " + tag);
      }
      case 13: {
        if ("layout/activity_dianwan_loading_0".equals(tag)) {
          return new ActivityDianwanLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dianwan_loading is invalid. Received: " + tag);
      }
      case 14: {
        if ("layout/activity_dianwan_webview_0".equals(tag)) {
          return new ActivityDianwanWebviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dianwan_webview is invalid. Received: " + tag);
      }
      case 15: {
        if ("layout/activity_directory_lock_0".equals(tag)) {
          return new ActivityDirectoryLockBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_directory_lock is invalid. Received: " + tag);
      }
      case 16: {
        if ("layout/activity_directory_lock_set_0".equals(tag)) {
          return new ActivityDirectoryLockSetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_directory_lock_set is invalid. Received: " + tag);
      }
      case 17: {
        if ("layout/activity_directory_picker_0".equals(tag)) {
          return new ActivityDirectoryPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_directory_picker is invalid. Received: " + tag);
      }
      case 18: {
        if ("layout/activity_disguise_setting_0".equals(tag)) {
          return new ActivityDisguiseSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_disguise_setting is invalid. Received: " + tag);
      }
      case 19: {
        if ("layout/activity_file_info_0".equals(tag)) {
          return new ActivityFileInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_file_info is invalid. Received: " + tag);
      }
      case 20: {
        if ("layout/activity_find_back_img_0".equals(tag)) {
          return new ActivityFindBackImgBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_find_back_img is invalid. Received: " + tag);
      }
      case 21: {
        if ("layout/activity_flabby_bird_0".equals(tag)) {
          return new ActivityFlabbyBirdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_flabby_bird is invalid. Received: " + tag);
      }
      case 22: {
        // This layout's tag carries the layout-v23 resource qualifier instead of plain layout, and
        // InnerLayoutIdLookup registers the same string. The two must change together if the
        // layout moves to another resource folder.
        if ("layout-v23/activity_get_back_pattern_0".equals(tag)) {
          return new ActivityGetBackPatternBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_get_back_pattern is invalid. Received: " + tag);
      }
      case 23: {
        if ("layout/activity_hide_success_0".equals(tag)) {
          return new ActivityHideSuccessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_hide_success is invalid. Received: " + tag);
      }
      case 24: {
        if ("layout/activity_home_0".equals(tag)) {
          return new ActivityHomeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
      }
      case 25: {
        if ("layout/activity_image_picker_0".equals(tag)) {
          return new ActivityImagePickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_image_picker is invalid. Received: " + tag);
      }
      case 26: {
        if ("layout/activity_intermediate_ad_0".equals(tag)) {
          return new ActivityIntermediateAdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_intermediate_ad is invalid. Received: " + tag);
      }
      case 27: {
        if ("layout/activity_lock_setting_0".equals(tag)) {
          return new ActivityLockSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_lock_setting is invalid. Received: " + tag);
      }
      case 28: {
        if ("layout/activity_login_dialog_0".equals(tag)) {
          return new ActivityLoginDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_login_dialog is invalid. Received: " + tag);
      }
      case 29: {
        if ("layout/activity_media_preview_0".equals(tag)) {
          return new ActivityMediaPreviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_media_preview is invalid. Received: " + tag);
      }
      case 30: {
        if ("layout/activity_new_device_0".equals(tag)) {
          return new ActivityNewDeviceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_new_device is invalid. Received: " + tag);
      }
      case 31: {
        if ("layout/activity_nickname_edit_0".equals(tag)) {
          return new ActivityNicknameEditBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_nickname_edit is invalid. Received: " + tag);
      }
      case 32: {
        if ("layout/activity_old_device_0".equals(tag)) {
          return new ActivityOldDeviceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_old_device is invalid. Received: " + tag);
      }
      case 33: {
        if ("layout/activity_pattern_prefer_0".equals(tag)) {
          return new ActivityPatternPreferBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_pattern_prefer is invalid. Received: " + tag);
      }
      case 34: {
        if ("layout/activity_player2_0".equals(tag)) {
          return new ActivityPlayer2BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_player2 is invalid. Received: " + tag);
      }
      case 35: {
        if ("layout/activity_premium_state_0".equals(tag)) {
          return new ActivityPremiumStateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_premium_state is invalid. Received: " + tag);
      }
      case 36: {
        if ("layout/activity_privacy_hint_0".equals(tag)) {
          return new ActivityPrivacyHintBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_privacy_hint is invalid. Received: " + tag);
      }
      case 37: {
        if ("layout/activity_request_permission_0".equals(tag)) {
          return new ActivityRequestPermissionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_request_permission is invalid. Received: " + tag);
      }
      case 38: {
        if ("layout/activity_request_sdcard_write_0".equals(tag)) {
          return new ActivityRequestSdcardWriteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_request_sdcard_write is invalid. Received: " + tag);
      }
      case 39: {
        if ("layout/activity_restore_backup_0".equals(tag)) {
          return new ActivityRestoreBackupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_restore_backup is invalid. Received: " + tag);
      }
      case 40: {
        if ("layout/activity_select_pay_type_0".equals(tag)) {
          return new ActivitySelectPayTypeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_select_pay_type is invalid. Received: " + tag);
      }
      case 41: {
        if ("layout/activity_select_type_0".equals(tag)) {
          return new ActivitySelectTypeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_select_type is invalid. Received: " + tag);
      }
      case 42: {
        if ("layout/activity_setting_preference_0".equals(tag)) {
          return new ActivitySettingPreferenceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_setting_preference is invalid. Received: " + tag);
      }
      case 43: {
        if ("layout/activity_transfer_list_0".equals(tag)) {
          return new ActivityTransferListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_transfer_list is invalid. Received: " + tag);
      }
      case 44: {
        if ("layout/activity_user_info_0".equals(tag)) {
          return new ActivityUserInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_user_info is invalid. Received: " + tag);
      }
      case 45: {
        if ("layout/activity_username_update_0".equals(tag)) {
          return new ActivityUsernameUpdateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_username_update is invalid. Received: " + tag);
      }
      case 46: {
        if ("layout/activity_video_picker_0".equals(tag)) {
          return new ActivityVideoPickerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_video_picker is invalid. Received: " + tag);
      }
      case 47: {
        if ("layout/activity_web_view_0".equals(tag)) {
          return new ActivityWebViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
      }
      case 48: {
        if ("layout/activity_wx_subscribe_0".equals(tag)) {
          return new ActivityWxSubscribeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_wx_subscribe is invalid. Received: " + tag);
      }
      case 49: {
        if ("layout/fingerprint_dialog_container_0".equals(tag)) {
          return new FingerprintDialogContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fingerprint_dialog_container is invalid. Received: " + tag);
      }
      // Index 50 is the last one in group 0; the next layout, fragment_transfer_list at 51, is
      // handled by createSecondGroupBinder because (51 - 1) / 50 = 1.
      case 50: {
        if ("layout/fragment_function_0".equals(tag)) {
          return new FragmentFunctionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_function is invalid. Received: " + tag);
      }
    }
    // Only reached for an index outside 1 to 50, which getDataBinder does not pass here given its
    // group arithmetic.
    return null;
  }

  /**
   * Handles indexes 51 through 57, the block that (index - 1) / 50 maps to group 1; its cases
   * follow the same tag-check-then-throw pattern as the first group.
   */
  private final ViewDataBinding createSecondGroupBinder(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      case 51: {
        if ("layout/fragment_transfer_list_0".equals(tag)) {
          return new FragmentTransferListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_transfer_list is invalid. Received: " + tag);
      }
      case 52: {
        if ("layout/fragment_user_0".equals(tag)) {
          return new FragmentUserBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_user is invalid. Received: " + tag);
      }
      case 53: {
        if ("layout/layout_directory_lock_0".equals(tag)) {
          return new LayoutDirectoryLockBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_directory_lock is invalid. Received: " + tag);
      }
      case 54: {
        if ("layout/layout_migrate_0".equals(tag)) {
          return new LayoutMigrateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_migrate is invalid. Received: " + tag);
      }
      case 55: {
        if ("layout/layout_splash2_0".equals(tag)) {
          return new LayoutSplash2BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_splash2 is invalid. Received: " + tag);
      }
      case 56: {
        if ("layout/layout_splash_minimal_0".equals(tag)) {
          return new LayoutSplashMinimalBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_splash_minimal is invalid. Received: " + tag);
      }
      case 57: {
        // Like activity_get_back_pattern in the first group, this tag names a qualified folder,
        // layout-v21, and it must match the key for this layout in InnerLayoutIdLookup.
        if ("layout-v21/layout_tool_bar_0".equals(tag)) {
          return new LayoutToolBarBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_tool_bar is invalid. Received: " + tag);
      }
    }
    // Reached only for an index outside 51 to 57, which the caller's grouping does not produce for
    // entries in layoutIndex.
    return null;
  }

  /**
   * Variant for a binding built over several root views. It returns null for a null or empty
   * array. For a known layout it requires the first view to have a tag, but no branch constructs a
   * binding, so every path that does not throw ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first so that views[0] below never indexes into an empty array or reads from a null
    // one.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the other elements of the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Both an unknown layoutId and a known one whose first view has a tag end here.
    return null;
  }

  /**
   * Reverse lookup from a tag string such as layout/activity_home_0 to its R.layout id. It returns
   * 0 both for a null tag and for a string missing from the table, the same 0 that layoutIndex
   * yields for an unknown id.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early on null also means InnerLayoutIdLookup is not touched, and so not
    // initialised, by such calls.
    if (tag == null) {
      return 0;
    }
    // The first access here triggers InnerLayoutIdLookup's static initialiser, which fills the map
    // once; later calls reuse the filled map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test, since unboxing the null from a missed
    // lookup would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns an id from 0 to 4 into its name through InnerBrLookup; any other id returns null,
   * because SparseArray.get gives null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // No default is substituted, so the caller sees the null for an unknown id directly.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a fresh list holding one new mapper from androidx.databinding.library.baseAdapters,
   * sized for exactly that element; each call allocates both the list and the mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so the id-to-name table is built only when convertBrIdToString first reads
   * sKeys. Java class initialisation runs that build once, even when several threads arrive
   * together.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Ids are contiguous from 0, so the five entries cover exactly 0 to 4 and match the initial
      // capacity of 5.
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "ui");
      sKeys.put(3, "user");
      sKeys.put(4, "vm");
    }
  }

  /**
   * Holds the tag-to-layout table for getLayoutId, initialised on first use in the same way as
   * InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings the group methods compare against. Values are R.layout ids,
     * the same keys layoutIndex uses, so a result from getLayoutId can be passed straight to
     * getDataBinder as its layoutId.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(57);

    static {
      // Each tag here ends in _0, and all but two start with layout/. If a tag string here differs
      // from the one in the matching case, getLayoutId and getDataBinder would disagree about the
      // same view.
      sKeys.put("layout/activity_account_delete_0", R.layout.activity_account_delete);
      sKeys.put("layout/activity_api_test_0", R.layout.activity_api_test);
      sKeys.put("layout/activity_app_fingerprint_0", R.layout.activity_app_fingerprint);
      sKeys.put("layout/activity_app_patternlock_0", R.layout.activity_app_patternlock);
      sKeys.put("layout/activity_buy_premium_0", R.layout.activity_buy_premium);
      sKeys.put("layout/activity_cancel_premium_0", R.layout.activity_cancel_premium);
      sKeys.put("layout/activity_change_icon_0", R.layout.activity_change_icon);
      sKeys.put("layout/activity_cloud_setting_0", R.layout.activity_cloud_setting);
      sKeys.put("layout/activity_cover_set_0", R.layout.activity_cover_set);
      sKeys.put("layout/activity_custom_dir_picker_0", R.layout.activity_custom_dir_picker);
      sKeys.put("layout/activity_device_migrate_0", R.layout.activity_device_migrate);
      sKeys.put("layout/activity_dianwan_info_0", R.layout.activity_dianwan_info);
      sKeys.put("layout/activity_dianwan_loading_0", R.layout.activity_dianwan_loading);
      sKeys.put("layout/activity_dianwan_webview_0", R.layout.activity_dianwan_webview);
      sKeys.put("layout/activity_directory_lock_0", R.layout.activity_directory_lock);
      sKeys.put("layout/activity_directory_lock_set_0", R.layout.activity_directory_lock_set);
      sKeys.put("layout/activity_directory_picker_0", R.layout.activity_directory_picker);
      sKeys.put("layout/activity_disguise_setting_0", R.layout.activity_disguise_setting);
      sKeys.put("layout/activity_file_info_0", R.layout.activity_file_info);
      sKeys.put("layout/activity_find_back_img_0", R.layout.activity_find_back_img);
      sKeys.put("layout/activity_flabby_bird_0", R.layout.activity_flabby_bird);
      sKeys.put("layout-v23/activity_get_back_pattern_0", R.layout.activity_get_back_pattern);
      sKeys.put("layout/activity_hide_success_0", R.layout.activity_hide_success);
      sKeys.put("layout/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_image_picker_0", R.layout.activity_image_picker);
      sKeys.put("layout/activity_intermediate_ad_0", R.layout.activity_intermediate_ad);
      sKeys.put("layout/activity_lock_setting_0", R.layout.activity_lock_setting);
      sKeys.put("layout/activity_login_dialog_0", R.layout.activity_login_dialog);
      sKeys.put("layout/activity_media_preview_0", R.layout.activity_media_preview);
      sKeys.put("layout/activity_new_device_0", R.layout.activity_new_device);
      sKeys.put("layout/activity_nickname_edit_0", R.layout.activity_nickname_edit);
      sKeys.put("layout/activity_old_device_0", R.layout.activity_old_device);
      sKeys.put("layout/activity_pattern_prefer_0", R.layout.activity_pattern_prefer);
      sKeys.put("layout/activity_player2_0", R.layout.activity_player2);
      sKeys.put("layout/activity_premium_state_0", R.layout.activity_premium_state);
      sKeys.put("layout/activity_privacy_hint_0", R.layout.activity_privacy_hint);
      sKeys.put("layout/activity_request_permission_0", R.layout.activity_request_permission);
      sKeys.put("layout/activity_request_sdcard_write_0", R.layout.activity_request_sdcard_write);
      sKeys.put("layout/activity_restore_backup_0", R.layout.activity_restore_backup);
      sKeys.put("layout/activity_select_pay_type_0", R.layout.activity_select_pay_type);
      sKeys.put("layout/activity_select_type_0", R.layout.activity_select_type);
      sKeys.put("layout/activity_setting_preference_0", R.layout.activity_setting_preference);
      sKeys.put("layout/activity_transfer_list_0", R.layout.activity_transfer_list);
      sKeys.put("layout/activity_user_info_0", R.layout.activity_user_info);
      sKeys.put("layout/activity_username_update_0", R.layout.activity_username_update);
      sKeys.put("layout/activity_video_picker_0", R.layout.activity_video_picker);
      sKeys.put("layout/activity_web_view_0", R.layout.activity_web_view);
      sKeys.put("layout/activity_wx_subscribe_0", R.layout.activity_wx_subscribe);
      sKeys.put("layout/fingerprint_dialog_container_0", R.layout.fingerprint_dialog_container);
      sKeys.put("layout/fragment_function_0", R.layout.fragment_function);
      sKeys.put("layout/fragment_transfer_list_0", R.layout.fragment_transfer_list);
      sKeys.put("layout/fragment_user_0", R.layout.fragment_user);
      sKeys.put("layout/layout_directory_lock_0", R.layout.layout_directory_lock);
      sKeys.put("layout/layout_migrate_0", R.layout.layout_migrate);
      sKeys.put("layout/layout_splash2_0", R.layout.layout_splash2);
      sKeys.put("layout/layout_splash_minimal_0", R.layout.layout_splash_minimal);
      // This is the last of 57 entries, one per layoutIndex entry; the two tables must list the
      // same layouts for the forward and reverse lookups to match.
      sKeys.put("layout-v21/layout_tool_bar_0", R.layout.layout_tool_bar);
    }
  }
}

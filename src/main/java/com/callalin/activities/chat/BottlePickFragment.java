/*
 * Shows a bottle screen whose pick and throw badges carry remaining counts fetched from the
 * server, and whose pick, message, throw and bottle controls lead to a confirm dialog. initView
 * wires the click listeners, hides the state image, starts the count request and logs an analytics
 * event. onResume reapplies the badge-hidden setting, and onDestroyView empties the view cache.
 * Every view access goes through getCachedView, which keeps findViewById results per id in
 * viewCache until clearViews runs.
 */
package com.callalin.activities.chat;

import android.view.View;
import android.widget.TextView;

import com.callalin.activities.base.BaseFragment2;
import com.callalin.entity.request.ApiRequest;
import com.callalin.entity.response.ApiResponse;
import com.callalin.entity.response.PickThrowLeftResponse;
import com.zenvaro.terence.sneaker.R;

import app.api.ApiClient;
import app.api.ApiResponseObserver;
import app.helper.AnalyticsUtil;
import app.helper.SneakerUtils;
import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BottlePickFragment extends BaseFragment2 implements View.OnClickListener {

    private final String tag = "BottlePickFragment";
    /**
     * Maps layout ids to views already found under the current root view; it holds only non-null
     * results and must be emptied whenever the view hierarchy is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Online, requests the remaining pick and throw counts and fills the badges from the response;
     * offline, shows fixed counts instead.
     */
    private void loadBadgeCounts() {
        if (SneakerUtils.isNetworkAvailable(getActivity())) {
            // The request carries the app's common parameters, and the scheduler transformer sets
            // the threads that the call and its callbacks run on.
            ApiClient.getApiService().getPickThrowLeft(SneakerUtils.attachCommonParams(getActivity(), new ApiRequest()))
                    .compose(ApiClient.getSchedulerTransformer())
                    .subscribe(new ApiResponseObserver(pickThrowLeft -> {
                    // The response can arrive after the activity or this fragment's view is gone,
                    // and then no view is touched.
                    if (SneakerUtils.isActivityAlive(getActivity()) && getView() != null) {
                        // The badge-hidden setting wins over the response: both badges are hidden
                        // and the counts are not written.
                        if (SneakerUtils.isBadgeHidden(getActivity())) {
                            getCachedView(R.id.tvPickBadge).setVisibility(View.GONE);
                            getCachedView(R.id.tvThrowBadge).setVisibility(View.GONE);
                        } else {
                            // A response without data still makes both badges visible, with
                            // the counts they already show.
                            PickThrowLeftResponse data = (PickThrowLeftResponse) pickThrowLeft;

                            getCachedView(R.id.tvPickBadge).setVisibility(View.VISIBLE);
                            getCachedView(R.id.tvThrowBadge).setVisibility(View.VISIBLE);
                            if (data != null) {
                                ((TextView) getCachedView(R.id.tvPickBadge)).setText(String.valueOf(data.getPickLeftTime()));
                                ((TextView) getCachedView(R.id.tvThrowBadge)).setText(String.valueOf(data.getThrowLeftTime()));
                            }
                        }
                    }
                    // The observer takes Kotlin lambdas, so both callbacks return Unit.INSTANCE;
                    // the error callback does nothing else, so a failed request leaves the badges
                    // as they were.
                    return Unit.INSTANCE;
                }, error -> Unit.INSTANCE));
        } else {
            // Without a network both badges show 1 and the message badge shows 0, whatever the
            // badge-hidden setting; updateBadgeVisibility in onResume applies that setting again.
            getCachedView(R.id.tvPickBadge).setVisibility(View.VISIBLE);
            getCachedView(R.id.tvThrowBadge).setVisibility(View.VISIBLE);
            ((TextView) getCachedView(R.id.tvPickBadge)).setText("1");
            ((TextView) getCachedView(R.id.tvThrowBadge)).setText("1");
            ((TextView) getCachedView(R.id.tvMsgBadge)).setText("0");
        }

    }

    /**
     * Applies only the badge-hidden setting, GONE when it is on and VISIBLE otherwise; the badge
     * texts are left unchanged.
     */
    private void updateBadgeVisibility() {
        int v = View.VISIBLE;
        if (SneakerUtils.isBadgeHidden(getActivity())) {
            v = View.GONE;
        }

        getCachedView(R.id.tvPickBadge).setVisibility(v);
        getCachedView(R.id.tvThrowBadge).setVisibility(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pick_chat;
    }

    @Override
    public void initView(View rootView) {
        SneakerUtils.logMessage(tag, "initView");

        // All four controls share this fragment's onClick, which tells them apart by view id.
        getCachedView(R.id.layoutPick).setOnClickListener(this);
        getCachedView(R.id.layoutMessage).setOnClickListener(this);
        getCachedView(R.id.ivThrow).setOnClickListener(this);
        getCachedView(R.id.ivBottle).setOnClickListener(this);

        getCachedView(R.id.ivState).setVisibility(View.GONE);
        loadBadgeCounts();
        AnalyticsUtil.onEvent("click_pick_bottle_main", getActivity());
        getCachedView(R.id.layoutRoot).setBackgroundResource(R.color.window_background);
    }

    public void clearViews() {
        viewCache.clear();
    }

    // 缓存 findViewById 的结果
    public View getCachedView(int id) {
        View result = viewCache.get(id);
        if (result != null) {
            return result;
        }

        View rootView = getView();
        if (rootView != null) {
            result = rootView.findViewById(id);
            if (result != null) {
                viewCache.put(id, result);
            }
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        // If v is null, id is null and the click is ignored; otherwise the id is unboxed for each
        // comparison.
        Integer id = (v == null ? null : v.getId());
        // Example: a tap on ivThrow logs click_throw_bottle and then opens the dialog; a tap on
        // ivBottle opens it with no event; any other id returns before the dialog.
        if (id != null && id == R.id.layoutMessage) {
            AnalyticsUtil.onEvent("click_message", getActivity());
        } else if (id != null && id == R.id.layoutPick) {
            AnalyticsUtil.onEvent("click_pick_bottle", getActivity());
        } else if (id != null && id == R.id.ivThrow) {
            AnalyticsUtil.onEvent("click_throw_bottle", getActivity());
        } else if (id != null && id == R.id.ivBottle) {
        }else{
            return;
        }
        showDownloadHintDialog();
    }

    // 提示需要下载 Whisper，确认后打开链接
    private void showDownloadHintDialog() {
        // Cancel is given no listener, so the confirm callback is the only place here that opens a
        // link.
        SneakerUtils.showConfirmDialogWithTitle(getActivity(), R.string.hint,
                getString(R.string.plp_down_load_hint, getString(R.string.whisper)),
                R.string.confirm,
                R.string.cancel,
                (dialog, which) -> {
                    SneakerUtils.openUrlIfResolvable(getActivity(), "");

                },
                null);
    }

    @Override
    public void onDestroyView() {
        SneakerUtils.logMessage(tag, "onDestroyView");

        // The cache is cleared after the view is destroyed, so when the view is created again
        // getCachedView looks ids up in the new hierarchy rather than returning views from the old
        // one.
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume so the badges follow the current badge-hidden setting, including
        // after the offline branch of loadBadgeCounts has made them visible.
        updateBadgeVisibility();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (isAdded()) {
            }
        }
    }
}

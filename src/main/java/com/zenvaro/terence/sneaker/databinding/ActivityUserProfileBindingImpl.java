/*
 * Keeps the profile screen's texts in step with four ObservableFields on UserProfileActivity.
 * setActivity subscribes one shared callback to each field. Any change marks the binding dirty and
 * requests a rebind, and executeBindings then copies all four values into their views together.
 * The report line's click listener reads mActivity at tap time, so taps before setActivity do
 * nothing.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.callalin.activities.user.UserProfileActivity;
import com.zenvaro.terence.sneaker.R;

/**
 * The binding of activity_user_profile.xml, as the data-binding compiler would write it: the
 * activity's nickName, age, motto and reportTitle fields shown in their views, a tap on the report
 * line calling activity.onReportClick().
 */
public class ActivityUserProfileBindingImpl extends ActivityUserProfileBinding {
    private final TextView mboundViewNickName;
    private final TextView mboundViewReport;
    /**
     * True from any change until the next executeBindings runs; hasPendingBindings reports it.
     */
    private boolean mDirty;
    /**
     * One callback serves all four fields and ignores which property changed, so any single change
     * rewrites all four texts.
     */
    private final Observable.OnPropertyChangedCallback rebind = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            mDirty = true;
            requestRebind();
        }
    };

    ActivityUserProfileBindingImpl(DataBindingComponent component, View root) {
        // The zero is the count of locally observed fields, since changes reach this binding
        // through the rebind callback instead of onFieldChange. nameText and bioText, used below,
        // come from the views passed here.
        super(component, root, 0,
                root.findViewById(R.id.avatarImage),
                root.findViewById(R.id.backgroundImage),
                root.findViewById(R.id.nameText),
                root.findViewById(R.id.bioText),
                root.findViewById(R.id.followersText),
                root.findViewById(R.id.followingText));
        mboundViewNickName = root.findViewById(R.id.nickNameText);
        mboundViewReport = root.findViewById(R.id.reportText);
        mboundViewReport.setOnClickListener(v -> {
            if (mActivity != null) mActivity.onReportClick();
        });
        // The tag lets the binding be found again from its root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setActivity(UserProfileActivity userProfileActivity) {
        mActivity = userProfileActivity;
        userProfileActivity.getNickName().addOnPropertyChangedCallback(rebind);
        userProfileActivity.getAge().addOnPropertyChangedCallback(rebind);
        userProfileActivity.getMotto().addOnPropertyChangedCallback(rebind);
        userProfileActivity.getReportTitle().addOnPropertyChangedCallback(rebind);
        // Registering the callback only catches later changes, so a full rebind is requested here
        // to show the values the fields already hold.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        mDirty = false;
        UserProfileActivity activity = mActivity;
        // Before setActivity there is nothing to bind, so the views keep the text from the layout.
        if (activity == null) return;
        mboundViewNickName.setText(text(activity.getNickName()));
        // The age field goes into nameText and the motto into bioText.
        nameText.setText(text(activity.getAge()));
        bioText.setText(text(activity.getMotto()));
        mboundViewReport.setText(text(activity.getReportTitle()));
    }

    private static CharSequence text(ObservableField<CharSequence> field) {
        return field.get();
    }

    @Override
    public void invalidateAll() {
        mDirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return mDirty;
    }
}

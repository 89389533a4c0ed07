/*
 * Holds fixed references to the profile screen's two images and four text views, all supplied once
 * through the constructor, plus an activity reference that subclasses fill in through the abstract
 * setter.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.callalin.activities.user.UserProfileActivity;

public abstract class ActivityUserProfileBinding extends ViewDataBinding {

    /**
     * This class never assigns this field, so it is left for subclasses to manage.
     */
    protected UserProfileActivity mActivity;

    public final ImageView avatarImage;

    public final ImageView backgroundImage;

    public final TextView nameText;

    public final TextView bioText;

    public final TextView followersText;

    public final TextView followingText;


    /**
     * The first three arguments go straight to the ViewDataBinding constructor; the six view
     * fields are final, so they cannot be swapped after construction.
     */
    protected ActivityUserProfileBinding(Object bindingComponent, View root, int localFieldCount, ImageView avatarImage, ImageView backgroundImage, TextView nameText, TextView bioText, TextView followersText, TextView followingText) {
        super(bindingComponent, root, localFieldCount);
        this.avatarImage = avatarImage;
        this.backgroundImage = backgroundImage;
        this.nameText = nameText;
        this.bioText = bioText;
        this.followersText = followersText;
        this.followingText = followingText;
    }

    /**
     * Subclasses supply the behaviour for binding the activity.
     */
    public abstract void setActivity(UserProfileActivity userProfileActivity);

}

/*
 * Holds the minimal splash layout's title text and its container frame, each found once by id when
 * the mapper builds the binding. There are no variables to set and nothing to refresh.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvaro.terence.sneaker.R;

/** The binding of layout_splash_minimal.xml, as the data-binding compiler would write it (no variables). */
public class LayoutSplashMinimalBinding extends NoVariableBinding {
    public final TextView titleText;
    public final FrameLayout splashContainer;

    LayoutSplashMinimalBinding(DataBindingComponent component, View root) {
        super(component, root);
        titleText = root.findViewById(R.id.title_text);
        splashContainer = root.findViewById(R.id.splash_container);
    }
}

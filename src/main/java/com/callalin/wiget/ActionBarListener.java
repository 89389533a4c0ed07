package com.callalin.wiget;

import android.view.View;

/** Clicks on CustomActionBar's two navigation buttons (left) and two menu buttons (right). */
public interface ActionBarListener {
    void onNavi1Click(View v);

    void onNavi2Click(View v);

    void onMenu1Click(View v);

    void onMenu2Click(View v);
}

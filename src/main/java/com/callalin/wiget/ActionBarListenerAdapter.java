package com.callalin.wiget;

import android.view.View;

/** An ActionBarListener that ignores every click; override the ones wanted. */
public class ActionBarListenerAdapter implements ActionBarListener {
    @Override
    public void onNavi1Click(View v) {
    }

    @Override
    public void onNavi2Click(View v) {
    }

    @Override
    public void onMenu1Click(View v) {
    }

    @Override
    public void onMenu2Click(View v) {
    }
}

package com.callalin.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows it is waiting: startAnimation disables it and shows an ellipsis,
 * revertAnimation brings back its text and state.
 */
public class LoadingButton extends AppCompatButton {
    private CharSequence idleText;
    private boolean idleEnabled;
    private boolean loading;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (loading) return;
        loading = true;
        idleText = getText();
        idleEnabled = isEnabled();
        setEnabled(false);
        setText("…");
    }

    public void revertAnimation() {
        if (!loading) return;
        loading = false;
        setText(idleText);
        setEnabled(idleEnabled);
    }
}

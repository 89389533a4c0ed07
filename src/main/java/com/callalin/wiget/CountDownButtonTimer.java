package com.callalin.wiget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: disabled and showing the seconds left, then its own text again.
 */
public class CountDownButtonTimer extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public CountDownButtonTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}

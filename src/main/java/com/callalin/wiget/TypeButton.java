package com.callalin.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's plain text button, as the camera screen's return and confirm buttons. */
public class TypeButton extends AppCompatButton {
    public TypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

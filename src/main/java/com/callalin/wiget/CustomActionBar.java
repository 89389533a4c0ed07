/*
 * Builds its row in code: two borderless buttons, a one-line title that takes the remaining width,
 * then a third button. Each click is forwarded to whatever listener is set at that moment. The
 * listener may be set after construction or never; clicks made before then are dropped.
 */
package com.callalin.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaro.terence.sneaker.R;

/**
 * A plain action bar: back and close on the left, the title, refresh on the right; clicks go to
 * the ActionBarListener.
 */
public class CustomActionBar extends LinearLayout {
    private final TextView titleView;
    private ActionBarListener listener;

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button navi1 = button(R.string.action_back);
        Button navi2 = button(R.string.action_close);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(18);
        addView(navi1);
        addView(navi2);
        // Width 0 with weight 1 lets the title fill the space between the buttons, which pushes
        // the refresh button to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button menu2 = button(R.string.action_refresh);
        addView(menu2);
        // The listener is read at click time, so setActionBarListener works whenever it is called,
        // and passing null turns clicks off again.
        navi1.setOnClickListener(v -> { if (listener != null) listener.onNavi1Click(v); });
        navi2.setOnClickListener(v -> { if (listener != null) listener.onNavi2Click(v); });
        menu2.setOnClickListener(v -> { if (listener != null) listener.onMenu2Click(v); });
    }

    private Button button(int text) {
        // Passing borderlessButtonStyle as the default style attribute gives flat buttons with no
        // raised background.
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        return button;
    }

    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}

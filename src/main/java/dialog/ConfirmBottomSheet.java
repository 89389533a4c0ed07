/*
 * A bottom sheet whose views are built in code: a title, a subtitle and one button stacked
 * vertically with 24dp padding on every side. The setters only fill those views, so a caller sets
 * the texts and callback and then shows the sheet. Pressing the button closes the sheet first and
 * then runs the callback, if one is set.
 */
package dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A bottom sheet with a title, a subtitle and one confirming button. */
public class ConfirmBottomSheet extends BottomSheetDialog {
    public interface Callback {
        void onConfirm();
    }

    private final TextView titleView;
    private final TextView subTitleView;
    private final Button okButton;
    private Callback callback;

    public ConfirmBottomSheet(Context context) {
        super(context);
        // 24dp turned into pixels for this screen; at density 2.75 that is (int) 66.0, so 66 px.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        subTitleView = new TextView(context);
        okButton = new Button(context);
        // The callback is read when the button is pressed, so it can be set after construction or
        // left null, in which case the button only closes the sheet.
        okButton.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onConfirm();
        });
        content.addView(titleView);
        content.addView(subTitleView);
        content.addView(okButton);
        setContentView(content);
    }

    /**
     * Routes the dialog's title into the sheet's own title view rather than a window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setOkText(String okText) {
        okButton.setText(okText);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

/*
 * Holds the login dialog's two text inputs, the code field's layout, the send and verify buttons
 * and the help text. Each view is looked up by id once, in the constructor. inflate builds the
 * view tree through DataBindingUtil, and AppBindingMapper matches activity_login_dialog to this
 * class.
 */
package com.zenvaro.terence.sneaker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.callalin.wiget.LoadingButton;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvaro.terence.sneaker.R;

/** The binding of activity_login_dialog.xml, as the data-binding compiler would write it (no variables). */
public class ActivityLoginDialogBinding extends NoVariableBinding {
    public final EditText etAccount;
    public final EditText etCheckCode;
    public final TextInputLayout tilCheckCode;
    public final LoadingButton btnSend;
    public final LoadingButton btnVerify;
    public final TextView tvHelp;

    /**
     * Package-private, so instances come from the mapper rather than from callers. An id missing
     * from the layout leaves its field null, because findViewById returns null.
     */
    ActivityLoginDialogBinding(DataBindingComponent component, View root) {
        super(component, root);
        etAccount = root.findViewById(R.id.etAccount);
        etCheckCode = root.findViewById(R.id.etCheckCode);
        tilCheckCode = root.findViewById(R.id.tilCheckCode);
        btnSend = root.findViewById(R.id.btnSend);
        btnVerify = root.findViewById(R.id.btnVerify);
        tvHelp = root.findViewById(R.id.tvHelp);
    }

    public static ActivityLoginDialogBinding inflate(LayoutInflater inflater) {
        // There is no parent and attachToParent is false, so the caller adds the binding's root to
        // its dialog or window itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_login_dialog, null, false);
    }
}

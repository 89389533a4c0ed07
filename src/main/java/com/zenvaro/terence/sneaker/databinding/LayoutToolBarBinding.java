package com.zenvaro.terence.sneaker.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvaro.terence.sneaker.R;

/** The binding of layout_tool_bar.xml, as the data-binding compiler would write it (no variables). */
public class LayoutToolBarBinding extends NoVariableBinding {
    public final ImageView ivBack;
    public final TextView tvTitle;

    LayoutToolBarBinding(DataBindingComponent component, View root) {
        super(component, root);
        ivBack = root.findViewById(R.id.iv_back);
        tvTitle = root.findViewById(R.id.tv_title);
    }
}

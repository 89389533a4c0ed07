package com.zenvaro.terence.sneaker.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvaro.terence.sneaker.R;

/** The binding of activity_change_icon.xml (its included tool bar as titleBar), as the data-binding compiler would write it. */
public class ActivityChangeIconBinding extends NoVariableBinding {
    public final LayoutToolBarBinding titleBar;
    public final RecyclerView recyclerView;

    ActivityChangeIconBinding(DataBindingComponent component, View root) {
        super(component, root);
        titleBar = new LayoutToolBarBinding(component, root.findViewById(R.id.title_bar));
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}

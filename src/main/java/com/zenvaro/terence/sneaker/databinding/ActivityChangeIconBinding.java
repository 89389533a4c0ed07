package com.zenvaro.terence.sneaker.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvaro.terence.sneaker.R;

/** The binding of activity_change_icon.xml (its included tool bar as titleBar), as the data-binding compiler would write it. */
public class ActivityChangeIconBinding extends ViewDataBinding {
    public final LayoutToolBarBinding titleBar;
    public final RecyclerView recyclerView;

    ActivityChangeIconBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        titleBar = new LayoutToolBarBinding(component, root.findViewById(R.id.title_bar));
        recyclerView = root.findViewById(R.id.recycler_view);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

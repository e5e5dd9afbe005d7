/*
 * Inflates whatever layout resource was last given to the chainable setLayoutRes and holds a
 * ScanAdapter that callers set and read back.
 */
package com.google.zxinglib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    protected int layoutRes = 0;
    protected ScanAdapter adapter;

    public BaseFragment setLayoutRes(int layoutRes){
        this.layoutRes = layoutRes;
        return this;
    }

    public BaseFragment setDialogLayoutRes(int layoutRes){
        return this;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not applied;
        // layoutRes starts at 0, so a real layout id has to be set before the view is created.
        return inflater.inflate(layoutRes, null);
    }

    public void setAdapter(ScanAdapter adapter) {
        this.adapter = adapter;
    }

    public ScanAdapter getAdapter() {
        return adapter;
    }
}

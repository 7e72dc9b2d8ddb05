package com.android.databinding.library.baseAdapters;

import a.b.d;
import a.b.e;

import android.databinding.ViewDataBinding;
import android.view.View;

import java.util.Collections;
import java.util.List;

/** Stand-in for the mapper of the data-binding library's base adapters, which bind no layout. */
public class DataBinderMapperImpl extends d {
    @Override
    public List<d> a() {
        return Collections.emptyList();
    }

    @Override
    public ViewDataBinding b(e bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding c(e bindingComponent, View[] views, int layoutId) {
        return null;
    }
}

/*
 * Maps a layout resource id to the generated binding for that layout, checking the root view's tag
 * before building it; layouts it does not know yield null. LAYOUT_IDS turns the layout ids into
 * case numbers 1 to 5, and the switch in b picks the binding class for each.
 */
package com.zenlevik.authentication;

import a.b.d;
import a.b.e;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import app.databinding.ActivityLoginBinding;
import app.databinding.ActivityMainBinding;
import app.databinding.DialogButtonsBinding;
import app.databinding.HintBinding;
import app.databinding.PairingBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends d {
  /**
   * SparseIntArray.get returns 0 for an id that was never put, so the checks for a value above 0
   * separate known layouts from unknown ones.
   */
  public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(5);

  static {
    LAYOUT_IDS.put(R.layout.activity_login, 1);
    LAYOUT_IDS.put(R.layout.activity_main, 2);
    LAYOUT_IDS.put(R.layout.alertdialog, 3);
    LAYOUT_IDS.put(R.layout.fragment_otp, 4);
    LAYOUT_IDS.put(R.layout.progress, 5);
  }

  @Override
  public List<d> a() {
    // Returns one further mapper, from the databinding base adapters library, to be consulted
    // alongside this one.
    final ArrayList<d> result = new ArrayList<d>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding b(e bindingComponent, View view, int layoutId) {
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose view has no tag fails here, and a tag that differs from the expected
      // one fails in its case below. For example, activity_main with tag layout/activity_main_0
      // builds ActivityMainBinding, and alertdialog with layout/alertdialog_0 builds
      // DialogButtonsBinding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/alertdialog_0".equals(tag)) {
            return new DialogButtonsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for alertdialog is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/fragment_otp_0".equals(tag)) {
            return new PairingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_otp is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/progress_0".equals(tag)) {
            return new HintBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for progress is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding c(e bindingComponent, View[] views, int layoutId) {
    // For the view-array form, null or empty input gives null; for known layouts only the first
    // view's tag is checked, and the result is still null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}

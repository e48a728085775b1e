/*
 * Connects the activity's photo view and its image-button click to the views in a layout, and
 * undoes that wiring in unbind.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class AddEditAreaActivity_ViewBinding implements Unbinder {
  private AddEditAreaActivity target;

  private View view2131362086;

  @UiThread
  public AddEditAreaActivity_ViewBinding(AddEditAreaActivity target) {
    // When no root view is given, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddEditAreaActivity_ViewBinding(final AddEditAreaActivity target, View source) {
    this.target = target;

    View view;
    target.mImageAreaPhoto = Utils.findRequiredViewAsType(source, R.id.image_area_photo, "field 'mImageAreaPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imageButton, "method 'onClick'");
    view2131362086 = view;
    // The debouncing listener ignores a second tap that arrives before the first one has been
    // handled, so the camera is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditAreaActivity target = this.target;
    // Clearing target first makes a second unbind call throw. Removing the listener drops the
    // view's reference back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageAreaPhoto = null;

    view2131362086.setOnClickListener(null);
    view2131362086 = null;
  }
}

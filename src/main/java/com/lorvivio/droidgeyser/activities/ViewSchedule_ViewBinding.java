/*
 * Finds the back-arrow view under a root view and routes its clicks to the activity's onClick. The
 * root is the window's decor view when only the activity is given. unbind removes that listener
 * and drops the references, and a second call throws.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class ViewSchedule_ViewBinding implements Unbinder {
  private ViewSchedule target;

  private View backArrowToSchedulerView;

  @UiThread
  public ViewSchedule_ViewBinding(ViewSchedule target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewSchedule_ViewBinding(final ViewSchedule target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, so the @OnClick target cannot be silently
    // missing.
    backArrowToSchedulerView = Utils.findRequiredView(source, R.id.back_arrow_to_scheduler, "method 'onClick'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has finished
    // dispatching, so a double tap calls onClick once.
    backArrowToSchedulerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener stops the view from calling into an activity that is no longer bound.
    backArrowToSchedulerView.setOnClickListener(null);
    backArrowToSchedulerView = null;
  }
}

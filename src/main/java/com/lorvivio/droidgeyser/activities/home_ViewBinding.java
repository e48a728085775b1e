/*
 * Connects a home activity to its layout. The constructor stores the required profile-picture box
 * in the target's field and gives the camera view a debounced click listener that calls
 * target.onClick(). unbind clears both, and a second call throws IllegalStateException.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class home_ViewBinding implements Unbinder {
  private home target;

  private View view2131362073;

  @UiThread
  public home_ViewBinding(home target) {
    // Looks views up from the window's decor view, so it must run after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public home_ViewBinding(final home target, View source) {
    this.target = target;

    View view;
    target.mProfilePicBoxId = Utils.findRequiredViewAsType(source, R.id.profile_pic_box_id, "field 'mProfilePicBoxId'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.home_camera, "method 'onClick'");
    view2131362073 = view;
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
    home target = this.target;
    // Clearing target first makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfilePicBoxId = null;

    view2131362073.setOnClickListener(null);
    view2131362073 = null;
  }
}

/*
 * Wires MyUsersActivity's four @BindView fields to the views with matching ids under a root view.
 * The one-argument constructor uses the activity window's decor view as that root. unbind nulls
 * every field and forgets the target, so a second unbind throws.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class MyUsersActivity_ViewBinding implements Unbinder {
  private MyUsersActivity target;

  @UiThread
  public MyUsersActivity_ViewBinding(MyUsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyUsersActivity_ViewBinding(MyUsersActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing under source or the view has another
    // type, so a layout change that drops one of these ids fails here at bind time.
    target.userList = Utils.findRequiredViewAsType(source, R.id.userList, "field 'userList'", RecyclerView.class);
    target.myuserBack = Utils.findRequiredViewAsType(source, R.id.myuser_back, "field 'myuserBack'", ImageView.class);
    target.rlActionBar = Utils.findRequiredViewAsType(source, R.id.rl_action_bar, "field 'rlActionBar'", RelativeLayout.class);
    target.mNoUser = Utils.findRequiredViewAsType(source, R.id.no_user, "field 'mNoUser'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyUsersActivity target = this.target;
    // The target is cleared first, which makes a repeated unbind detectable instead of silently
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userList = null;
    target.myuserBack = null;
    target.rlActionBar = null;
    target.mNoUser = null;
  }
}

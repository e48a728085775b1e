/*
 * Wires ProfileActivity's five @BindView fields to views found by id under a root view, which is
 * the window's decor view when only the activity is given. unbind nulls every field and drops the
 * target, so calling it twice throws IllegalStateException.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent under source or the view is not of the stated type,
    // so a missing row fails at bind time rather than on first click.
    target.profileBack = Utils.findRequiredViewAsType(source, R.id.profile_back, "field 'profileBack'", ImageView.class);
    target.myNetwork = Utils.findRequiredViewAsType(source, R.id.my_network, "field 'myNetwork'", TextView.class);
    target.addUser = Utils.findRequiredViewAsType(source, R.id.add_user, "field 'addUser'", TextView.class);
    target.removeUser = Utils.findRequiredViewAsType(source, R.id.remove_user, "field 'removeUser'", TextView.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // Clearing target before the fields is what lets a second unbind be caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileBack = null;
    target.myNetwork = null;
    target.addUser = null;
    target.removeUser = null;
    target.logout = null;
  }
}

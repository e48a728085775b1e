/*
 * Binds the user row's views into MyUserAdapter.ViewHolder and later clears them: the constructor
 * looks up the mail TextView and the delete ImageView by id, throwing when either is missing or of
 * another type, and unbind sets both fields back to null.
 */
package com.lorvivio.droidgeyser.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class MyUserAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyUserAdapter.ViewHolder target;

  @UiThread
  public MyUserAdapter$ViewHolder_ViewBinding(MyUserAdapter.ViewHolder target, View source) {
    this.target = target;

    target.userMail = Utils.findRequiredViewAsType(source, R.id.user_mail, "field 'userMail'", TextView.class);
    target.deleteImg = Utils.findRequiredViewAsType(source, R.id.delete_img, "field 'deleteImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyUserAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMail = null;
    target.deleteImg = null;
  }
}

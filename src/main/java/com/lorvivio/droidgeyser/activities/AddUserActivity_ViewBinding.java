/*
 * Assigns the six views of the add-user layout to the activity's fields and clears them again in
 * unbind. No listeners are set here.
 */
package com.lorvivio.droidgeyser.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivio.droidgeyser.R;

public class AddUserActivity_ViewBinding implements Unbinder {
  private AddUserActivity target;

  @UiThread
  public AddUserActivity_ViewBinding(AddUserActivity target) {
    // When only the activity is given, lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddUserActivity_ViewBinding(AddUserActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout change
    // shows up at bind time.
    target.addEmail = Utils.findRequiredViewAsType(source, R.id.add_email, "field 'addEmail'", EditText.class);
    target.btnAddUser = Utils.findRequiredViewAsType(source, R.id.btn_add_user, "field 'btnAddUser'", Button.class);
    target.addUser = Utils.findRequiredViewAsType(source, R.id.add_user, "field 'addUser'", RadioButton.class);
    target.deleteUser = Utils.findRequiredViewAsType(source, R.id.delete_user, "field 'deleteUser'", RadioButton.class);
    target.rGroup = Utils.findRequiredViewAsType(source, R.id.r_group, "field 'rGroup'", RadioGroup.class);
    target.userBack = Utils.findRequiredViewAsType(source, R.id.user_back, "field 'userBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddUserActivity target = this.target;
    // Nulling target before the fields makes a repeated unbind throw instead of clearing the
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addEmail = null;
    target.btnAddUser = null;
    target.addUser = null;
    target.deleteUser = null;
    target.rGroup = null;
    target.userBack = null;
  }
}

/*
 * Wires the row views of a ScheduleAdapter.ViewHolder into its fields and later lets them go. The
 * constructor finds each view by id inside the row view and stores it in the matching holder
 * field. unbind sets the same fields back to null so the holder no longer points at the views.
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

public class ScheduleAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets this to null, which is how a second unbind call is
   * detected.
   */
  private ScheduleAdapter.ViewHolder target;

  /**
   * Each lookup throws if the id is missing from the row layout or the view there is not of the
   * given class; the quoted field name goes into that error.
   */
  @UiThread
  public ScheduleAdapter$ViewHolder_ViewBinding(ScheduleAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mFromTime = Utils.findRequiredViewAsType(source, R.id.from_time, "field 'mFromTime'", TextView.class);
    target.mToTime = Utils.findRequiredViewAsType(source, R.id.to_time, "field 'mToTime'", TextView.class);
    target.mTemp = Utils.findRequiredViewAsType(source, R.id.temp, "field 'mTemp'", TextView.class);
    target.mMonday = Utils.findRequiredViewAsType(source, R.id.txt_monday, "field 'mMonday'", TextView.class);
    target.mTuesDay = Utils.findRequiredViewAsType(source, R.id.txt_tuesday, "field 'mTuesDay'", TextView.class);
    target.mWednesDay = Utils.findRequiredViewAsType(source, R.id.txt_wednesday, "field 'mWednesDay'", TextView.class);
    target.mThursDay = Utils.findRequiredViewAsType(source, R.id.txt_thursday, "field 'mThursDay'", TextView.class);
    target.mFriday = Utils.findRequiredViewAsType(source, R.id.txt_friday, "field 'mFriday'", TextView.class);
    target.mSaturday = Utils.findRequiredViewAsType(source, R.id.txt_saturday, "field 'mSaturday'", TextView.class);
    target.mSunday = Utils.findRequiredViewAsType(source, R.id.txt_sunday, "field 'mSunday'", TextView.class);
    target.mDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'mDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFromTime = null;
    target.mToTime = null;
    target.mTemp = null;
    target.mMonday = null;
    target.mTuesDay = null;
    target.mWednesDay = null;
    target.mThursDay = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;
    target.mDelete = null;
  }
}

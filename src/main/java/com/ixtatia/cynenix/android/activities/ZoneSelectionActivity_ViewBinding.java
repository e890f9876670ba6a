/*
 * Fills the activity's toolbar and zone list fields from the given view; a missing or wrongly
 * typed view makes findRequiredViewAsType fail. unbind clears those fields and may run only once.
 */
package com.ixtatia.cynenix.android.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class ZoneSelectionActivity_ViewBinding implements Unbinder {
  private ZoneSelectionActivity target;

  public ZoneSelectionActivity_ViewBinding(ZoneSelectionActivity target, View source) {
    this.target = target;

    target.toolbarZones = Utils.findRequiredViewAsType(source, R.id.toolbar_zone_selection, "field 'toolbarZones'", Toolbar.class);
    target.rvZones = Utils.findRequiredViewAsType(source, R.id.rv_zones, "field 'rvZones'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ZoneSelectionActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarZones = null;
    target.rvZones = null;
  }
}

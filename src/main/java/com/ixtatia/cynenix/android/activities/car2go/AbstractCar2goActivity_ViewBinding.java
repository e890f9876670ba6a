/*
 * Binds the views of an AbstractCar2goActivity layout to the activity's fields and wires the two
 * action views to its click handlers. The constructor looks up each view in source and throws if a
 * required one is missing. unbind clears the activity's fields and both click listeners, and a
 * second call throws. The two View fields keep the clickable views so their listeners can be
 * removed without another lookup.
 */
package com.ixtatia.cynenix.android.activities.car2go;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.DateTimeView;
import com.ixtatia.cynenix.android.views.PlaceView;
import com.romainpiel.shimmer.ShimmerTextView;

public class AbstractCar2goActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private AbstractCar2goActivity target;

  private View view2131296999;

  private View view2131297106;

  public AbstractCar2goActivity_ViewBinding(final AbstractCar2goActivity target,
      View source) {
    this.target = target;

    View view;
    target.contCar2goLayout = Utils.findRequiredViewAsType(source, R.id.container_car2go_layout, "field 'contCar2goLayout'", RelativeLayout.class);
    // The primary action view is both stored on the target and given a click listener, and the
    // description string names both uses for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.primary_action_view, "field 'primaryActionView' and method 'onPrimariClick'");
    target.primaryActionView = view;
    view2131296999 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap calls onPrimariClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrimariClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.secondary_action_view, "field 'secondaryActionView' and method 'onSecondaryClick'");
    target.secondaryActionView = view;
    view2131297106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the primary handler, the secondary handler receives the clicked view.
        target.onSecondaryClick(p0);
      }
    });
    target.licenseText = Utils.findRequiredViewAsType(source, R.id.license_text, "field 'licenseText'", TextView.class);
    target.placeView = Utils.findRequiredViewAsType(source, R.id.view_place, "field 'placeView'", PlaceView.class);
    target.vehicleView_icon = Utils.findRequiredViewAsType(source, R.id.vv_textview_icon, "field 'vehicleView_icon'", TextView.class);
    target.vehicleView_title = Utils.findRequiredViewAsType(source, R.id.vv_text_title, "field 'vehicleView_title'", TextView.class);
    target.vehicleView_subtitle = Utils.findRequiredViewAsType(source, R.id.vv_text_subtitle, "field 'vehicleView_subtitle'", TextView.class);
    target.levelText = Utils.findRequiredViewAsType(source, R.id.level_text, "field 'levelText'", TextView.class);
    target.dateTimeView = Utils.findRequiredViewAsType(source, R.id.datetime_view, "field 'dateTimeView'", DateTimeView.class);
    target.dateTimeContainer = Utils.findRequiredViewAsType(source, R.id.datetime_container, "field 'dateTimeContainer'", LinearLayout.class);
    target.dateTimeDivider = Utils.findRequiredView(source, R.id.datetime_divider, "field 'dateTimeDivider'");
    target.primaryActionTextView = Utils.findRequiredViewAsType(source, R.id.primary_action_text, "field 'primaryActionTextView'", ShimmerTextView.class);
    target.secondaryActionTextView = Utils.findRequiredViewAsType(source, R.id.secondary_action_text, "field 'secondaryActionTextView'", TextView.class);
    target.legal = Utils.findRequiredViewAsType(source, R.id.legal_agb, "field 'legal'", TextView.class);
  }

  @Override
  public void unbind() {
    AbstractCar2goActivity target = this.target;
    // Guards against a second unbind, since target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contCar2goLayout = null;
    target.primaryActionView = null;
    target.secondaryActionView = null;
    target.licenseText = null;
    target.placeView = null;
    target.vehicleView_icon = null;
    target.vehicleView_title = null;
    target.vehicleView_subtitle = null;
    target.levelText = null;
    target.dateTimeView = null;
    target.dateTimeContainer = null;
    target.dateTimeDivider = null;
    target.primaryActionTextView = null;
    target.secondaryActionTextView = null;
    target.legal = null;

    // Removing the listeners drops their references to target, so these views no longer hold the
    // activity through them.
    view2131296999.setOnClickListener(null);
    view2131296999 = null;
    view2131297106.setOnClickListener(null);
    view2131297106 = null;
  }
}

/*
 * Finds each view of the trip details layout in the given root view by id, checks that it has the
 * expected class, and stores it in the matching field of the fragment. unbind sets all of those
 * fields back to null. The fragment's fields are the only shared state: the constructor fills them
 * all at once, the fragment reads them between construction and unbind, and unbind may run at most
 * once per binding object.
 */
package com.ixtatia.cynenix.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.ProviderGroupView;
import com.ixtatia.cynenix.android.views.TripDnaView;

public class TripDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from the constructor until unbind. Null afterwards, which marks this
   * binding as cleared.
   */
  private TripDetailsFragment target;

  /**
   * Each findRequiredViewAsType call throws if source has no view with that id or if the view
   * cannot be cast to the given class. The quoted string names the field for that error message.
   * So the constructor either binds all 26 fields or stops at the first failure, leaving only the
   * earlier fields assigned.
   */
  public TripDetailsFragment_ViewBinding(TripDetailsFragment target, View source) {
    this.target = target;

    target.tripHeader = Utils.findRequiredViewAsType(source, R.id.trip_header, "field 'tripHeader'", LinearLayout.class);
    target.containerLegs = Utils.findRequiredViewAsType(source, R.id.containerLegs, "field 'containerLegs'", LinearLayout.class);
    target.providersContainer = Utils.findRequiredViewAsType(source, R.id.tripdetails_providers_container, "field 'providersContainer'", LinearLayout.class);
    target.legalTextBelow = Utils.findRequiredViewAsType(source, R.id.tripdetails_legal, "field 'legalTextBelow'", TextView.class);
    target.svLegs = Utils.findRequiredViewAsType(source, R.id.svLegs, "field 'svLegs'", ScrollView.class);
    target.txtPartialFare = Utils.findRequiredViewAsType(source, R.id.txtPriceInfo, "field 'txtPartialFare'", TextView.class);
    target.buyTicketsBtn = Utils.findRequiredViewAsType(source, R.id.trip_buy_tickets, "field 'buyTicketsBtn'", Button.class);
    // ProviderGroupView and TripDnaView are app view classes. The cast succeeds only if the layout
    // uses these classes or subclasses of them.
    target.providersGroupView = Utils.findRequiredViewAsType(source, R.id.tripdetails_providers, "field 'providersGroupView'", ProviderGroupView.class);
    target.fromText = Utils.findRequiredViewAsType(source, R.id.trip_header_from, "field 'fromText'", TextView.class);
    target.toText = Utils.findRequiredViewAsType(source, R.id.trip_header_to, "field 'toText'", TextView.class);
    target.priceContainerScroll = Utils.findRequiredViewAsType(source, R.id.priceContainerScroll, "field 'priceContainerScroll'", LinearLayout.class);
    target.priceContainer = Utils.findRequiredViewAsType(source, R.id.priceContainer, "field 'priceContainer'", LinearLayout.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.trip_header_price, "field 'priceText'", TextView.class);
    target.timeRangeText = Utils.findRequiredViewAsType(source, R.id.trip_header_time, "field 'timeRangeText'", TextView.class);
    target.containerDestination = Utils.findRequiredViewAsType(source, R.id.containerDestination, "field 'containerDestination'", LinearLayout.class);
    target.mTripScrollHeader = Utils.findRequiredViewAsType(source, R.id.tripScrollHeader, "field 'mTripScrollHeader'", LinearLayout.class);
    // mScrollHeaderPrice is checked as a Button, unlike priceText, so the element with this id
    // must be a Button and not a plain TextView.
    target.mScrollHeaderPrice = Utils.findRequiredViewAsType(source, R.id.scrollHeaderPrice, "field 'mScrollHeaderPrice'", Button.class);
    target.mScrollTextDuration = Utils.findRequiredViewAsType(source, R.id.scrollTxtDuration, "field 'mScrollTextDuration'", TextView.class);
    target.mDurationText = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'mDurationText'", TextView.class);
    target.txtPartialFareScroll = Utils.findRequiredViewAsType(source, R.id.scrollHeaderPriceInfo, "field 'txtPartialFareScroll'", TextView.class);
    target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'mButtonContainer'", LinearLayout.class);
    target.mInvisibleButton = Utils.findRequiredViewAsType(source, R.id.invisibleButton, "field 'mInvisibleButton'", Button.class);
    target.mPriceDetails = Utils.findRequiredViewAsType(source, R.id.priceDetails, "field 'mPriceDetails'", TextView.class);
    target.mPartialPriceDetails = Utils.findRequiredViewAsType(source, R.id.partialPricesDetails, "field 'mPartialPriceDetails'", TextView.class);
    target.mPoweredBy = Utils.findRequiredViewAsType(source, R.id.poweredBy, "field 'mPoweredBy'", TextView.class);
    target.tripView = Utils.findRequiredViewAsType(source, R.id.trip_thin_trip_view, "field 'tripView'", TripDnaView.class);
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local and this.target is nulled before any field is cleared. A
    // second call therefore finds null and throws instead of silently clearing again.
    TripDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field means the fragment stops referencing the old view hierarchy. Fragment
    // code that reads these fields after unbind gets null.
    target.tripHeader = null;
    target.containerLegs = null;
    target.providersContainer = null;
    target.legalTextBelow = null;
    target.svLegs = null;
    target.txtPartialFare = null;
    target.buyTicketsBtn = null;
    target.providersGroupView = null;
    target.fromText = null;
    target.toText = null;
    target.priceContainerScroll = null;
    target.priceContainer = null;
    target.priceText = null;
    target.timeRangeText = null;
    target.containerDestination = null;
    target.mTripScrollHeader = null;
    target.mScrollHeaderPrice = null;
    target.mScrollTextDuration = null;
    target.mDurationText = null;
    target.txtPartialFareScroll = null;
    target.mButtonContainer = null;
    target.mInvisibleButton = null;
    target.mPriceDetails = null;
    target.mPartialPriceDetails = null;
    target.mPoweredBy = null;
    target.tripView = null;
  }
}

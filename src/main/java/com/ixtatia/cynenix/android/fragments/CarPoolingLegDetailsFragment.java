/*
 * Shows a carpool ride's details: driver name, contact buttons, price, start and end places with
 * departure time, seat count and driver comment. One of two factories stores either a trip leg
 * with its route or a mobility point, tagged with a mode. onCreate reads driver info and price
 * from whichever source that mode names, onCreateView looks up the views, and onViewCreated fills
 * them through renderData. Tapping a phone number stores it in a shared field and opens a call/SMS
 * choice, whose selection handleDialogClick turns into a call or an SMS intent.
 */
package com.ixtatia.cynenix.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.dialogs.SelectingDialogFragment;
import com.ixtatia.cynenix.android.listeners.DialogFragmentClickListener;
import com.ixtatia.cynenix.android.listeners.OpenCallListener;
import com.ixtatia.cynenix.android.models.v9.DriverInfo;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.PlaceString;
import com.ixtatia.cynenix.android.utils.PriceUtils;
import com.ixtatia.cynenix.android.utils.StringUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.state.Mode;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Implements the dialog click listener so the call/SMS selection can be answered here.
 */
public class CarPoolingLegDetailsFragment extends BaseFragment implements DialogFragmentClickListener {
	private LegDatePlaceView vInfos;
	private ImageView userImage;
	private Mode mode;
	private View imageProgress;
	private String noMail;
	private String noNumber;
	private TextView rideComments, rideSeats, seatsPrefix, ridePrice;
	private ImageView lineSeparator;
	/**
	 * Holds the number of the row being built during rendering, and afterwards the number last
	 * tapped, which handleDialogClick reads.
	 */
	private String tempPhoneNumber;
	private Button driverName;
	private DriverInfo mDriverInfo;
	private LinearLayout emailandcallnumberLabel;
	private Price mPrice;
	/**
	 * Only one of mDetail and mLeg is set, depending on mode; the other stays null, and renderData
	 * reads only the one that matches.
	 */
	private Mobilitypoint.Detail mDetail;
	private Leg mLeg;

	/**
	 * Trip mode: the route is kept only so its costs can give the price.
	 */
	public static CarPoolingLegDetailsFragment newInstance(Leg leg, Route route) {
		CarPoolingLegDetailsFragment f = new CarPoolingLegDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("leg_details", leg);
		args.putSerializable("route_details", route);
		args.putSerializable("mode", Mode.TRIP);
		f.setArguments(args);
		return f;
	}


	/**
	 * Ad hoc mode: the mobility point travels as a Parcelable, unlike the trip objects.
	 */
	public static CarPoolingLegDetailsFragment newInstance(Mobilitypoint mobilitypoint) {
		CarPoolingLegDetailsFragment f = new CarPoolingLegDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable("mobility_point", mobilitypoint);
		args.putSerializable("mode", Mode.ADHOC);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The mode decides which argument keys exist, so it must be read before the switch.
		mode = (Mode) getArguments().get("mode");

		switch (mode) {
		case TRIP:
			Route mRoute = (Route) getArguments().get("route_details");
			mLeg = (Leg) getArguments().get("leg_details");
			mDriverInfo = mLeg.driverInfo;
			// The price comes from the whole route's cost list, not from the leg.
			mPrice = PriceUtils.INSTANCE.getPrice(mRoute.costs.allCosts);
			break;
		case ADHOC:
			Mobilitypoint mMobilityPoint = getArguments().getParcelable("mobility_point");
			// Only the first detail is used; an empty details list would throw here.
			mDetail = mMobilityPoint.details.get(0);
			mDriverInfo = mDetail.driverInfo;
			mPrice = mDetail.price;
			break;
		default:
			break;
		}
		// These placeholder texts double as markers: createDriverContactLabel compares addresses
		// and numbers to them to detect a missing value.
		noMail = getString(2131820807);
		noNumber = getString(2131820808);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		vInfos = (LegDatePlaceView) v.findViewById(R.id.linearLayout_legde_tails_logdateview);
		userImage = (ImageView) v.findViewById(R.id.carpooling_legdetails_userimage);
		imageProgress = v.findViewById(R.id.carpooling_legdetails_userimage_progess);
		emailandcallnumberLabel = (LinearLayout) v.findViewById(R.id.carpooling_emailandcallnumber);
		driverName = (Button) v.findViewById(R.id.carpooling_name);
		ridePrice = (TextView) v.findViewById(R.id.carpooling_legdetails_price_text);
		seatsPrefix = (TextView) v.findViewById(R.id.suchergebnis_vehicle_prefix_text);
		rideSeats = (TextView) v.findViewById(R.id.carpooling_legdetails_seats_text);
		rideComments = (TextView) v.findViewById(R.id.carpooling_ridedescription);
		lineSeparator = (ImageView) v.findViewById(R.id.carpooling_bottom_separator);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		renderData();
	}

	private void renderData() {
		// Clears earlier contact rows so that rendering again does not add duplicates.
		emailandcallnumberLabel.removeAllViews();
		emailandcallnumberLabel.requestLayout();
		emailandcallnumberLabel.invalidate();

		// Falls back to a fixed text when the name is null or empty.
		if (!Strings.isNullOrEmpty(mDriverInfo.name)) {
			driverName.setText(mDriverInfo.name);
		} else {
			driverName.setText(getString(2131820810));
		}
		renderEmailAndPhoneNumbers(mDriverInfo);
		setDefaultPic();
		ridePrice.setText(StringUtils.formatCurrency(mPrice.gross, mPrice.currency));

		switch (mode) {
		case ADHOC:
			vInfos.showInfos(new PlaceString(mDetail.start).formatSingleLine(), new PlaceString(mDetail.end).formatSingleLine(), null, null,
					mDetail.scheduledDate, null, null);
			// The seat count is a string in the vehicle property map, keyed by the enum name; a
			// missing key gives null and hides both seat views.
			renderVacantSeatDetails(parseSeats(mDetail.vehicle.vehicleInfoPropertiesMap.get(Vehicle.Property.SEATS.name())));
			break;
		case TRIP:
			vInfos.showInfos(new PlaceString(mLeg.start).formatSingleLine(), new PlaceString(mLeg.end).formatSingleLine(), null, null,
					mLeg.getRealOrPlanedDepartureTime(), null, null);
			// Trip mode reads seats from the leg's first vehicle only.
			renderVacantSeatDetails(parseSeats(mLeg.vehicles.get(0).vehicleInfoPropertiesMap.get(Vehicle.Property.SEATS.name())));
			break;
		default:
			break;
		}

		// Comment and separator are shown or hidden together.
		if (!TextUtils.isEmpty(mDriverInfo.comment)) {
			rideComments.setVisibility(View.VISIBLE);
			lineSeparator.setVisibility(View.VISIBLE);
			rideComments.setText(mDriverInfo.comment);
		} else {
			rideComments.setVisibility(View.GONE);
			lineSeparator.setVisibility(View.GONE);
		}
		UIUtils.hideProgressDialog(getActivity());
	}

	protected void setDefaultPic() {
		userImage.setImageDrawable(getResources().getDrawable(2131231257));
	}

	/**
	 * Null passes through unchanged; "3" gives 3, and a non-numeric string throws
	 * NumberFormatException.
	 */
	private static Integer parseSeats(String value) {
		return value == null ? null : Integer.valueOf(value);
	}

	/**
	 * A count of 1 uses a fixed singular text; any other count, zero included, fills the count
	 * into a format string, e.g. 3 gives that text with 3.
	 */
	private void renderVacantSeatDetails(Integer seats) {

		boolean isVisible = false;

		if (seats == null) {
			isVisible = false;
		} else {
			isVisible = true;
		}

		if (!isVisible) {
			seatsPrefix.setVisibility(View.GONE);
			rideSeats.setVisibility(View.GONE);
		} else {
			seatsPrefix.setVisibility(View.VISIBLE);
			rideSeats.setVisibility(View.VISIBLE);
			if (seats.intValue() == 1) {
				String seatText = getString(2131821512);
				rideSeats.setText(seatText);
			} else {
				String seatsText = getString(2131822742, seats);
				rideSeats.setText(seatsText);
			}
		}
	}

	private void renderEmailAndPhoneNumbers(DriverInfo mDriverInfo) {
		List<String> carShareEmailAddresses = mDriverInfo.emailAddresses;
		List<String> carShareCallNumbers = mDriverInfo.telephoneNumbers;
		// Emails and phones are paired by index: 2 emails and 1 phone give maxSize 2, row 0 with
		// email 0 and phone 0, row 1 with email 1 and the no-number placeholder.
		int maxSize = Math.max(carShareEmailAddresses.size(), carShareCallNumbers.size());
		// at least one row is always shown, even without any contact data
		int i = 0;
		do {
			String tempEmail;
			if (i < carShareEmailAddresses.size()) {
				tempEmail = carShareEmailAddresses.get(i);
			} else {
				tempEmail = noMail;
			}
			if (i < carShareCallNumbers.size()) {
				tempPhoneNumber = carShareCallNumbers.get(i);
			} else {
				tempPhoneNumber = noNumber;
			}
			// The email goes in as an argument, but the phone number reaches the method only
			// through the tempPhoneNumber field.
			createDriverContactLabel(i, tempEmail);
		} while (++i < maxSize);
	}

	/**
	 * A missing value shows as a disabled placeholder only in row 0; in later rows the button
	 * becomes INVISIBLE, which keeps its space in the row.
	 */
	private void createDriverContactLabel(int index, final String email) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(2131493163, emailandcallnumberLabel, false);
		emailandcallnumberLabel.addView(v);
		Button driverEmail = (Button) v.findViewById(R.id.carpooling_driver_email);
		Button driverContactNum = (Button) v.findViewById(R.id.carpooling_driver_phonenumber);
		if (email.equals(noMail)) {
			if (index == 0) {
				driverEmail.setText(noMail);
				disableButton(driverEmail);
			} else {
				driverEmail.setVisibility(View.INVISIBLE);
			}
		} else {
			// The button shows a fixed label, not the address; the address is kept in the final
			// parameter for the listener.
			driverEmail.setText(getString(2131821549));

			driverEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// start new send email activity
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					emailIntent.setType("message/rfc822");
					emailIntent.setData(Uri.parse("mailto:"));
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
					// Request code 1; onActivityResult runs when the mail app returns.
					startActivityForResult(Intent.createChooser(emailIntent, ""), 1);
				}
			});

		}
		if (tempPhoneNumber.equals(noNumber)) {
			if (index == 0) {
				driverContactNum.setText(noNumber);
				disableButton(driverContactNum);
			} else {
				driverContactNum.setVisibility(View.INVISIBLE);
			}
		} else {
			driverContactNum.setText(tempPhoneNumber);
			// The field is overwritten by the next row, so this row's number is captured in a
			// final local.
			final String phoneNumber = tempPhoneNumber;
			driverContactNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts this row's number back into the field so handleDialogClick acts on the
					// tapped row, not the last one rendered.
					tempPhoneNumber = phoneNumber;
					showCallOrSMSOptionPopUp();
				}
			});

		}
	}

	/**
	 * Greys the button and makes it neither focusable nor clickable, so placeholder rows do
	 * nothing.
	 */
	private void disableButton(Button button) {
		button.setBackgroundResource(2131231352);
		button.setTextColor(getResources().getColor(2131099706));
		button.setFocusable(false);
		button.setClickable(false);
	}

	private void showCallOrSMSOptionPopUp() {
		final FragmentManager fragmentManager = getChildFragmentManager();
		SelectingDialogFragment.SelectionBuilder builder = new SelectingDialogFragment.SelectionBuilder(getActivity());
		// Offers call, SMS and cancel; the action ids added here are the ones handleDialogClick
		// switches on.
		builder.add(2131821359, R.id.action_phonenumber_call)
				.add(2131821554, R.id.action_phonenumber_sms).add(2131820941, R.id.action_cancel);
		SelectingDialogFragment dialog = SelectingDialogFragment.newInstance(builder);
		dialog.show(fragmentManager, "carpooling_call_or_sms_popup");

	}

	@Override
	public void handleDialogClick(DialogFragment fragment, Integer selectedActionId) {
		if (fragment.isAdded()) {
			fragment.dismiss();
		}
		Intent intent;
		switch (selectedActionId) {
		case R.id.action_phonenumber_call:
			// OpenCallListener is invoked directly with a null view, as no click happened on a
			// view.
			new OpenCallListener(getActivity(), tempPhoneNumber).onClick(null);
			break;

		case R.id.action_phonenumber_sms:
			// Builds an sms: URI with the number as its scheme-specific part, which the VIEW
			// intent opens in a messaging app.
			Uri uri = Uri.fromParts("sms", tempPhoneNumber, null);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.action_cancel:
			break;
		default:
			throw new IllegalStateException("unknown action " + selectedActionId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code, and keeps the soft keyboard hidden once the user is back from
		// the mail app.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public int getLayoutId() {
		return 2131492974;
	}

}

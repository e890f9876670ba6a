/*
 * Draws a trip as a horizontal strip of icons. showLanes walks every leg of every route and
 * appends chevron separators, optional waiting markers, the mobility icon, a line badge and, for
 * walking legs, a minutes label. onMeasure then checks whether the children fit. The first
 * overflow redraws the trip in compact form with a leading "..." view, and a later overflow trims
 * children from the end back to a chevron and moves the "..." to the end. mTrip, mShorten and
 * mEllipsize carry this state between the two methods, and showLanes resets both flags.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.utils.DeprecationUtils;
import com.ixtatia.cynenix.android.utils.TripUtils;
import com.ixtatia.cynenix.android.utils.UIUtils;

public class TripDnaView extends LinearLayout{

	/**
	 * Becomes true once the compact redraw has run, so the next overflow trims instead of
	 * redrawing again.
	 */
	private boolean mShorten;
	/**
	 * Becomes true after trimming, which stops any further trimming until showLanes resets it.
	 */
	private boolean mEllipsize;
	private Trip mTrip;
	/**
	 * Tags mark separator and ellipsis children so onMeasure can find them among the generated
	 * views.
	 */
	private static final String CHEVRON_VIEW = "CHEVRON";
	private static final String ELLIPSIZE_VIEW = "ELLIPSIZE";
	
	
	public TripDnaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This inflated content is removed by the first showLanes call, which clears all children.
		inflate(getContext(), 2131493204, this);
	}

	public void showLanes(Trip trip, boolean isCompactView){
		mTrip=trip;
		mShorten = false;
		mEllipsize = false;
		removeAllViews();
		
		boolean firstLeg=true;
		for (Route route : trip.routes) {
			final MobilitygroupType mobilityGroupType = route.mobilityGroupType;
			Leg previousLeg=null;
			for (Leg leg : route.legs) {
				final int durationInMinutes = TripUtils.getMinuteDurationForLeg(leg);
				// Walking legs for which isMoreThan3Minutes is false are dropped, but only when
				// the trip has more than one route or the route has more than one leg, so a trip
				// made of a single short walk still shows one icon.
				if (TripUtils.isWalking(leg, mobilityGroupType)
						&& !TripUtils.isMoreThan3Minutes(leg)
						&& (trip.routes.size() > 1 || route.legs.size() > 1))
					continue;

				// firstLeg spans all routes, so chevrons also separate legs across route
				// boundaries, and skipped legs never get one.
				if (!firstLeg) {
					addChevron();
				} else {
					firstLeg = false;
				}

				// Waiting markers appear only in the full view; previousLeg is reset for each
				// route, so no waiting is shown between routes.
				if (!isCompactView) {
					addWaitingIfNecessary(leg, previousLeg, route.mobilityGroupType);
				}

				addMobilityIcon(leg, mobilityGroupType);

				addLineIfAvailable(leg, mobilityGroupType, isCompactView);

				if (TripUtils.isWalking(leg, mobilityGroupType)) {
					addDurationText(durationInMinutes);
				}

				// Skipped short walks never become previousLeg, so the waiting gap is measured
				// from the last drawn leg.
				previousLeg = leg;
			}
		}
	}

	/**
	 * Adds a line badge unless the leg has no line, the name is blank, the compact view shows a
	 * train, the compact view has a name over 6 characters, or trimLine returns empty. For
	 * example, in compact view a 7-character name is skipped while a 6-character one is trimmed
	 * and shown.
	 */
	private void addLineIfAvailable(Leg leg, MobilitygroupType mobilityGroupType, boolean isCompactView) {
		//add a line field to the layout
		if (leg.line == null)
			return;

		if (TextUtils.isEmpty(leg.line.name) || TextUtils.isEmpty(leg.line.name.trim()))
			return;

		//compact view shows no line for trains
		if (isCompactView && TripUtils.isTrain(mobilityGroupType))
			return;

		//compact view skips long line names
		if (isCompactView && leg.line.name.length() > 6)
			return;

		String showLine = TripUtils.trimLine(leg.line.name, mobilityGroupType);

		if (TextUtils.isEmpty(showLine))
			return;

		TextView txtLine = new TextView(getContext());
		txtLine.setTypeface(UIUtils.getLightTypeface(getResources()));
		txtLine.setText(showLine);

		// Added before styling because the layout converts the plain params into LinearLayout
		// params on add, which is what makes the cast below, and the one in getWidthOfChildren,
		// hold.
		addViewWithParams(txtLine);

		//apply some styling
		ViewGroup.LayoutParams layoutParams = txtLine.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = UIUtils.dipToPx(getContext(), 17);
		((LinearLayout.LayoutParams) layoutParams).setMargins(UIUtils.dipToPx(getContext(), 5), 0, 0, 0);
		txtLine.setLayoutParams(layoutParams);

		txtLine.setPadding(UIUtils.dipToPx(getContext(), 5), 0, UIUtils.dipToPx(getContext(), 5), 0);
		txtLine.setTextColor(DeprecationUtils.getColor(getContext(), 2131099879));
		txtLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		txtLine.setGravity(Gravity.CENTER);

		//noinspection deprecation
		DeprecationUtils.setBackgroundToView(txtLine, DeprecationUtils.getDrawable(getContext(), 2131231137));
	}

	/**
	 * When the previous leg is not walking and the next leg departs at least 10 minutes after it
	 * arrives, adds a waiting icon, the gap in minutes and a chevron. For example, an arrival at
	 * 10:05 and a departure at 10:17 show "12".
	 */
	private void addWaitingIfNecessary(Leg leg, Leg previousLeg, MobilitygroupType mobilityGroupType) {
		if (leg == null || previousLeg == null)
			return;

		//add waiting time
		long previousArrival = previousLeg.getRealOrPlanedArrivalTime().getTimeInMillis();
		long currentDeparture = leg.getRealOrPlanedDepartureTime().getTimeInMillis();

		//check for non moving legs
		boolean legUnmoving = TripUtils.isWalking(previousLeg, mobilityGroupType);

		// Integer division truncates, so a gap of 9 minutes 59 seconds counts as 9 and shows
		// nothing; a negative gap never qualifies.
		int diffInMinutes = (int) ((currentDeparture - previousArrival) / 60000);

		////if leg is not walking and wait duration is longer than 10 minutes show the waiting symbol
		if (diffInMinutes >= 10 && !legUnmoving) {
			//waiting symbol
			Drawable waitingDrawable = DeprecationUtils.getDrawable(getContext(), 2131231447);
			ImageView waitingIcon = new ImageView(getContext());
			waitingIcon.setPadding(0, UIUtils.dipToPx(getContext(), 5), 0, UIUtils.dipToPx(getContext(), 5));
			waitingIcon.setImageDrawable(waitingDrawable);
			addViewWithParams(waitingIcon);

			//add the duratio
			addDurationText(diffInMinutes);
			// This chevron separates the waiting block from the leg icon that showLanes adds next.
			addChevron();
		}
	}

	private void addDurationText(int durationInMinutes) {
		// Durations below 1, such as 0 or a negative value, are shown as 1.
		durationInMinutes = Math.max(durationInMinutes, 1);
		//add text view with minutes
		TextView durationMinutesText = new TextView(getContext());
		durationMinutesText.setText(String.valueOf(durationInMinutes));
		durationMinutesText.setTextSize(12);
		durationMinutesText.setPadding(UIUtils.dipToPx(getContext(), 3), 0, 0, 0);
		addViewWithParams(durationMinutesText);

		//styling
		ViewGroup.LayoutParams layoutDurationParams = durationMinutesText.getLayoutParams();
		// Full height with bottom gravity places the number at the bottom of the strip, next to
		// the icon.
		layoutDurationParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		durationMinutesText.setGravity(Gravity.BOTTOM);
		durationMinutesText.setLayoutParams(layoutDurationParams);
	}

	private void addMobilityIcon(Leg leg, MobilitygroupType mobilityGroupType) {
		Drawable mobilityIcon = DeprecationUtils.getDrawable(getContext(), TripUtils.getIconIdForLeg(leg, mobilityGroupType, false));
		ImageView transportIcon = new ImageView(getContext());
		transportIcon.setPadding(0, UIUtils.dipToPx(getContext(), 5), 0, UIUtils.dipToPx(getContext(), 5));
		transportIcon.setImageDrawable(mobilityIcon);
		addViewWithParams(transportIcon);
	}

	private void addChevron() {
		Drawable chevronIcon = DeprecationUtils.getDrawable(getContext(), 2131231437);
		ImageView imageView = new ImageView(getContext());
		imageView.setTag(CHEVRON_VIEW);
		imageView.setPadding(UIUtils.dipToPx(getContext(), 10), 0, UIUtils.dipToPx(getContext(), 10), 0);
		imageView.setImageDrawable(chevronIcon);
		addViewWithParams(imageView);
	}

	/**
	 * The index -1 appends the view. Unlike addView, addViewInLayout does not itself request a new
	 * layout, which matters because showLanes also runs from onMeasure.
	 */
	private void addViewWithParams(View view){
		addViewInLayout(view, -1, new ViewGroup.LayoutParams(ViewGroup
				.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measured width equal to the children's total also counts as overflow.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//get own size and get own children size
		if (getMeasuredWidth() <= getWidthOfChildren()) {
			if (!mShorten) {
				// On the first overflow, redraws in compact form (no waiting markers, fewer line
				// badges) and prepends "...". showLanes clears both flags, so mShorten has to be
				// set after it.
				showLanes(mTrip, true);
				addEllipsize();
				mShorten = true;
			} else {
				if (!mEllipsize) {
					// Still too wide after the compact redraw: drops children from the end until
					// they fit, then keeps dropping until a chevron is last, so no leg keeps only
					// part of its views.
					while (getChildCount() != 0 && getMeasuredWidth() <= getWidthOfChildren()) {
						//remove last child the way
						removeView(getChildAt(getChildCount() - 1));
					}

					//remove up to the last chevron
					while (!isViewChevron(getChildAt(getChildCount() - 1)) && getChildCount() != 0) {
						removeView(getChildAt(getChildCount() - 1));
					}

					// The "..." was put at index 0 by addEllipsize; moving it to the end shows the
					// cut after the last leg that remains.
					View ellipsizeView = getChildAt(0);
					if (ellipsizeView != null && ellipsizeView.getTag() != null && ELLIPSIZE_VIEW.equals(ellipsizeView.getTag())) {
						removeView(ellipsizeView);
						addViewWithParams(ellipsizeView);
					}

					mEllipsize = true;
				}
			}
		} else if (getChildAt(0) != null && getChildAt(0).getTag() != null && ELLIPSIZE_VIEW.equals(getChildAt(0).getTag())) {
			//remove view un-ellipsize if more space is available again
			removeViewAt(0);
		}
	}

	private boolean isViewChevron(View last) {
		return last instanceof ImageView && CHEVRON_VIEW.equals(last.getTag());
	}

	private void addEllipsize() {
		TextView textView = new TextView(getContext());
		textView.setText("...");
		textView.setTag(ELLIPSIZE_VIEW);
		addViewInLayout(textView, 0, new ViewGroup.LayoutParams(ViewGroup
				.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
	}

	/**
	 * Sums each child's measured width plus its left and right margins; for example, children 40,
	 * 20 and 30 px wide, one of them with a 5 px left margin, give 95.
	 */
	private int getWidthOfChildren() {
		int width=0;
		for (int i=0;i<getChildCount();i++){
			View child = getChildAt(i);
			LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();

			width += child.getMeasuredWidth()+params.leftMargin+params.rightMargin;

		}
		return width;
	}
}

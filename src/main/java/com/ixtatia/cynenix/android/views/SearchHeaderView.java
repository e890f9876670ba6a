/*
 * Shows a trip search header with an origin row, a destination row, an icon for each, a date line
 * and a switch button, and reports taps on them to an OnActionClickedListener. addTripSearchParams
 * binds the rows and the date text from one TripSearchParams and keeps it, because the date tap
 * and the switch read it later. A switch tap goes through a debounced RxView stream and starts a
 * short animation that slides the two rows past each other by the gap measured in onLayout. When
 * that animation ends, the rows are reset and bound again from switchPlaces(). The click
 * subscription is made in init, disposed on detach and made again on the next attach.
 */
package com.ixtatia.cynenix.android.views;

import android.animation.Animator;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.v9.TripSearchParams;
import com.ixtatia.cynenix.android.utils.TripUtils;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SearchHeaderView extends RelativeLayout implements View.OnClickListener {

  private ImageView imageOrigin;
  private ImageView imageDestination;
  private PlaceView viewOrigin;
  private PlaceView viewDestination;
  private ImageView imageSwitch;
  private TextView textDate;
  private TripSearchParams tripSearchParams;
  private OnActionClickedListener listener;
  /**
   * Vertical gap from the origin row to the destination row, measured again at every layout. For
   * origin y 20 and destination y 80 it is 60, so the origin row moves down 60 and the destination
   * row moves up 60, each landing where the other row sits.
   */
  private float distance;
  /**
   * Holds the switch-click subscription so that onDetachedFromWindow can dispose it and
   * onAttachedToWindow can tell whether a new one is needed.
   */
  private Disposable disposable;

  public SearchHeaderView(Context context) {
    super(context);
    init(context);
  }

  public SearchHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    View view = inflate(context, 2131493188, this);
    imageOrigin = (ImageView) view.findViewById(R.id.image_origin);
    imageDestination = (ImageView) view.findViewById(R.id.image_destination);
    viewOrigin = (PlaceView) view.findViewById(R.id.view_origin);
    viewOrigin.setOnClickListener(this);
    viewDestination = (PlaceView) view.findViewById(R.id.view_destination);
    viewDestination.setOnClickListener(this);
    imageSwitch = (ImageView) view.findViewById(R.id.image_switch);
    subscribeSwitchClicks();

    textDate = (TextView) view.findViewById(R.id.text_date);
    textDate.setOnClickListener(this);
  }

  private void subscribeSwitchClicks() {
    // Debounce turns a burst of taps into one event, sent 500 ms after the last tap. RxJava runs
    // debounce on its computation scheduler by default, so observeOn brings the handler back to
    // the main thread before any view is touched. With no listener set, the tap is dropped and
    // nothing animates.
    disposable = RxView.clicks(imageSwitch).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
      if (listener == null) {
        return;
      }
      startSwitchAnimation();
      listener.onSwitchClicked();
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // init has already subscribed, so a new subscription is made only after a detach has disposed
    // the old one; otherwise clicks would arrive twice.
    if (disposable == null || disposable.isDisposed()) {
      subscribeSwitchClicks();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    distance = viewDestination.getY() - viewOrigin.getY();
  }


  /**
   * Null is ignored and the earlier params stay in place.
   */
  public void addTripSearchParams(TripSearchParams tripSearchParams) {
    if (tripSearchParams == null) {
      return;
    }
    this.tripSearchParams = tripSearchParams;
    imageOrigin.setImageResource(getImageForPlace(tripSearchParams.origin));
    imageDestination.setImageResource(getImageForPlace(tripSearchParams.destination));
    viewOrigin.addPlace(tripSearchParams.origin);
    viewDestination.addPlace(tripSearchParams.destination);
    textDate.setText(getDateTimeString(tripSearchParams.date, tripSearchParams.isDeparture));
  }

  /**
   * A place whose persistenceType is CURRENT gets the first drawable; any other place, and a null
   * one, gets the second.
   */
  private int getImageForPlace(PlaceMobilityPointAndTripSearch place) {
    return place != null && place.persistenceType == PersistenceType.CURRENT ?
               2131231015 : 2131231017;
  }

  public void setActionClickedListener(OnActionClickedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    if (listener == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.view_origin:
        listener.onOriginClicked();
        break;

      case R.id.view_destination:
        listener.onDestinationClicked();
        break;

      case R.id.text_date:
        // The date tap is dropped until params have been added, since there is no date to pass.
        if (tripSearchParams == null) {
          return;
        }
        listener.onDateClicked(tripSearchParams.date, tripSearchParams.isDeparture);
        break;
    }
  }

  private void startSwitchAnimation() {

    // The four 100 ms animations run together. Only the destination row's animation carries a
    // listener, and its end is treated as the end of the whole switch.
    imageOrigin.animate().translationY(distance).setDuration(100);
    viewOrigin.animate().translationY(distance).setDuration(100);
    imageDestination.animate().translationY(-distance).setDuration(100);
    viewDestination.animate().translationY(-distance).setDuration(100).setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The translations go back to 0 and the swapped params are bound, so each row shows the
        // other row's place in its own original position. The rotation is reset so that the next
        // switch turns 180 degrees again.
        imageOrigin.setTranslationY(0);
        viewOrigin.setTranslationY(0);
        imageDestination.setTranslationY(0);
        viewDestination.setTranslationY(0);
        imageSwitch.setRotation(0);
        if (tripSearchParams == null) {
          return;
        }
        addTripSearchParams(tripSearchParams.switchPlaces());
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    imageSwitch.animate().rotation(180).setDuration(100);

  }

  /**
   * A time earlier than now is shown as now. Today's dates show only the time; other days show
   * date and time. When TripUtils.isNow(dateTime, 2) holds, a fixed string replaces the formatted
   * time. A departure returns that text as it is, while any other trip wraps it in a second string
   * resource.
   */
  private String getDateTimeString(Calendar dateTime, boolean isDeparture) {
    Calendar now = Calendar.getInstance();
    if (dateTime.before(now)) {
      dateTime = now;
    }
    int flags;
    if (DateUtils.isToday(dateTime.getTimeInMillis())) {
      flags = DateUtils.FORMAT_SHOW_TIME;
    } else {
      flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
    }

    String date = DateUtils.formatDateTime(getContext(), dateTime.getTimeInMillis(), flags);

    if (isDeparture) {
      return TripUtils.isNow(dateTime, 2) ? getContext().getString(2131821506) : date;
    } else {
      String appendix =
          TripUtils.isNow(dateTime, 2) ? getContext().getString(2131821505) : date;
      return getContext().getString(2131821350, appendix);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the debounced click stream; isDisposed then tells onAttachedToWindow to subscribe
    // again.
    if (disposable != null) {
      disposable.dispose();
    }
  }

  /**
   * onDateClicked receives the stored Calendar and departure flag, not copies made here.
   */
  public interface OnActionClickedListener {
    void onOriginClicked();

    void onDestinationClicked();

    void onDateClicked(Calendar dateTime, boolean isDepart);

    void onSwitchClicked();
  }
}

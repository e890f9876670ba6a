/*
 * Binds TicketLotteryLoadingDialogFragment's annotated fields to the inflated layout, wires its
 * two click handlers, and undoes both in unbind. The constructor looks up each view by id and
 * fails with a message naming the field if a view is missing or of the wrong type. The two
 * clickable views are also kept so unbind can detach their listeners.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

import pl.droidsonroids.gif.GifImageView;

public class TicketLotteryLoadingDialogFragment_ViewBinding implements Unbinder {
  private TicketLotteryLoadingDialogFragment target;

  /**
   * Kept only so that unbind can remove the container's click listener.
   */
  private View contClickView;

  private View gifClickView;

  public TicketLotteryLoadingDialogFragment_ViewBinding(
      final TicketLotteryLoadingDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws instead of returning null when the id is absent from source.
    view = Utils.findRequiredView(source, R.id.cont_ticket_lottery, "field 'contTicketLottery' and method 'onContClick'");
    target.contTicketLottery = Utils.castView(view, R.id.cont_ticket_lottery, "field 'contTicketLottery'", LinearLayout.class);
    contClickView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gif_ticket_lottery, "field 'gifImageView' and method 'onGifClicked'");
    target.gifImageView = Utils.castView(view, R.id.gif_ticket_lottery, "field 'gifImageView'", GifImageView.class);
    gifClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGifClicked();
      }
    });
    // The three text views have no click handler, so only their field values are set.
    target.tvLotteryTitle = Utils.findRequiredViewAsType(source, R.id.tv_ticketlottery_title, "field 'tvLotteryTitle'", TextView.class);
    target.tvLotteryMessage = Utils.findRequiredViewAsType(source, R.id.tv_ticketlottery_message, "field 'tvLotteryMessage'", TextView.class);
    target.tvLotteryGoodLuck = Utils.findRequiredViewAsType(source, R.id.tv_ticketlottery_good_luck, "field 'tvLotteryGoodLuck'", TextView.class);
  }

  @Override
  public void unbind() {
    TicketLotteryLoadingDialogFragment target = this.target;
    // Calling unbind a second time throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contTicketLottery = null;
    target.gifImageView = null;
    target.tvLotteryTitle = null;
    target.tvLotteryMessage = null;
    target.tvLotteryGoodLuck = null;

    // Detaches the listeners so the views no longer call into the released fragment.
    contClickView.setOnClickListener(null);
    contClickView = null;
    gifClickView.setOnClickListener(null);
    gifClickView = null;
  }
}

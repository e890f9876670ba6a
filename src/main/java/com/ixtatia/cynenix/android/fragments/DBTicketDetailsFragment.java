/*
 * Shows a booked ticket: onCreate reads the booking and order ids from the arguments, and
 * onViewCreated turns contact details in the disclaimer into links and loads the stored ticket
 * image for the order id off the main thread. The image load is held in one Disposable that
 * onDestroyView disposes, so an image that finishes loading after the view is gone is not
 * delivered.
 */
package com.ixtatia.cynenix.android.fragments;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.database.TicketImageDAO;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DBTicketDetailsFragment extends BaseFragment {

    private String bookingId;
    private String orderId;
    private Disposable imageDisposable;

    public static DBTicketDetailsFragment newInstance(String bookingId, String orderId) {
        DBTicketDetailsFragment fragment = new DBTicketDetailsFragment();
        Bundle args = new Bundle();
        args.putString("booking_id", bookingId);
        args.putString("order_id", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookingId = getArguments().getString("booking_id");
        orderId = getArguments().getString("order_id");
    }

    @Override
    public int getLayoutId() {
        return 2131492986;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtDisclaimer = (TextView) view.findViewById(R.id.txtDisclaimer);
        Linkify.addLinks(txtDisclaimer, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        ImageView imageView = (ImageView) view.findViewById(R.id.imgTicket);
        imageView.setAdjustViewBounds(true);
        // The image is looked up by orderId and decoded on a computation thread, then set on the
        // main thread; a failed load is only logged and the view stays empty.
        imageDisposable = TicketImageDAO.getDBTicketImage(getActivity(), orderId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageView::setImageBitmap,
                        error -> Log.w("DBTicketDetailsFragment", "Could not load ticket image", error));
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before any load started, and clearing the field
        // makes a repeated call do nothing.
        if (imageDisposable != null) {
            imageDisposable.dispose();
            imageDisposable = null;
        }
        super.onDestroyView();
    }

}

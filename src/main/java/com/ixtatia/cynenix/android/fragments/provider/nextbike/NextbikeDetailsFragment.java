/*
 * Shows an order that already exists. Every abstract getter reads from the Order passed to
 * newInstance and restored in onCreate. The order's state picks the status icon, the status text
 * and which buttons appear. A booked order offers a return action that places a return fragment on
 * the back stack. Finished and canceled orders show neither button. The bike number and code come
 * from the order's nextbike details.
 */
package com.ixtatia.cynenix.android.fragments.provider.nextbike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.dialogs.NextBikeReturnFragment;
import com.ixtatia.cynenix.android.models.v9.Order;

import java.util.Calendar;

public class NextbikeDetailsFragment extends NextBikeFragment {

    private Order order;

    /**
     * The order travels as a Serializable under the key "order".
     */
    public static NextbikeDetailsFragment newInstance(Order order) {
        final NextbikeDetailsFragment fragment = new NextbikeDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupButtons(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before onViewCreated, because every getter used by the base class
        // dereferences order.
        order = (Order) getArguments().getSerializable("order");
    }

    @Override
    protected Calendar getStartTime() {
        return order.startTime;
    }

    @Override
    protected Calendar getEndTime() {
        return order.endTime;
    }

    @Override
    protected String getOrigin() {
        return order.originDisplayName;
    }

    @Override
    protected String getDestination() {
        return order.destinationDisplayName;
    }

    @Override
    protected int getStatusDrawable() {
        // FINISHED and CANCELED share one icon; any other state returns -1, which setupInfo treats
        // as no icon.
        switch (order.orderState) {
            case BOOKED:
                return 2131231207;
            case FINISHED:
            case CANCELED:
                return 2131231206;
            default:
                return -1;
        }
    }

    @Override
    protected String getStatusText() {
        // Other states return null, so the base class hides the status text.
        switch (order.orderState) {
            case BOOKED:
                return getString(2131822108);
            case FINISHED:
            case CANCELED:
                return getString(2131822106);
            default:
                return null;
        }
    }

    @Override
    protected String getBikeNumber() {
        return order.getNextbikeOrderDetails().getNumber();
    }

    @Override
    protected String getBikeCode() {
        return order.getNextbikeOrderDetails().getCode();
    }

    private void setupButtons(View view) {
        final Button actionButton = (Button) view.findViewById(R.id.nextbikedetail_button_action);
        final Button optionsButton = (Button) view.findViewById(R.id.nextbikedetail_button_option);
        // For states other than these three, both buttons keep the visibility they were inflated
        // with.
        switch (order.orderState) {
            case BOOKED:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(2131822087);
                actionButton.setOnClickListener(clickedView -> onReturn());
                optionsButton.setVisibility(View.GONE);
                break;
            case FINISHED:
            case CANCELED:
                actionButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
                break;
        }
    }

    private void onReturn() {
        // The return screen replaces the container content and is added to the back stack under
        // "return", so Back leads back to these details.
        getFragmentManager().beginTransaction().replace(R.id.container, NextBikeReturnFragment.newInstance(order))
                .addToBackStack("return")
                .commit();
    }
}

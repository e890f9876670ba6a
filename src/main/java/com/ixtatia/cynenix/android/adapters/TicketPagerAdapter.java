/*
 * Builds every page view up front in the constructor and hands them to a ViewPager by index. Each
 * order that has tickets yields one page per ticket. An order whose ticket list is null or empty
 * yields a single page built from the order and the favorite connection instead. instantiateItem
 * attaches the prebuilt view and returns it as its own key, isViewFromObject compares that key by
 * identity, and destroyItem detaches it.
 */
package com.ixtatia.cynenix.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter;
import com.ixtatia.cynenix.android.views.TicketView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show Tickets in ViewPager.
 */
public class TicketPagerAdapter extends PagerAdapter {

	private final List<TicketView> ticketList = new ArrayList<>();

	public TicketPagerAdapter(Context context, List<Order> orders, FavoriteConnection fc, BookingRestAdapter bookingRestAdapter) {
		// Pages follow the order list and, within each order, its ticket order.
		for (Order o : orders) {
			if (o.tickets != null) {

				if (o.tickets.isEmpty()) {
					ticketList.add(TicketView.create(context, o, fc, bookingRestAdapter));
				}
				else {
					for (Ticket ticket : o.tickets) {
						ticketList.add(TicketView.create(context, o, ticket, bookingRestAdapter));
					}
				}
			}
			else {
				ticketList.add(TicketView.create(context, o, fc, bookingRestAdapter));
			}

		}
	}

	@Override
	public int getCount() {
		return ticketList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TicketView ticketView = ticketList.get(position);
		container.addView(ticketView);
		return ticketView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the prebuilt view stays in ticketList and is attached again when
		// its page returns.
		container.removeView((View) object);
	}
}

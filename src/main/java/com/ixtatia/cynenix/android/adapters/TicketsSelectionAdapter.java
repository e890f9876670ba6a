/*
 * Lays out a ticket picker as one RecyclerView list in sections: a title, the selected tickets or
 * a placeholder row, a total row, a second title, then the offered tickets. Positions are derived
 * from the selected count on every call, so getItemCount, getItemViewType, onBindViewHolder and
 * the notify offsets in the add, remove and replace helpers all depend on the same arithmetic. The
 * provider string picks one of two modes. In one mode, tickets are added and removed with image
 * buttons and a total is shown. In the other, a radio row replaces the single selection and chosen
 * tickets leave the offered list.
 */
package com.ixtatia.cynenix.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TicketsSelectionAdapter extends RecyclerView.Adapter<TicketsSelectionAdapter.TicketsSelectionViewHolder> {

	/**
	 * Tickets currently chosen; the size of this list decides where every later section starts.
	 */
	private final List<Ticket> selectedTickets = new ArrayList<>();

	/**
	 * addTickets assigns the caller's list itself, so removals made here in the special provider
	 * mode also change that same list object.
	 */
	private List<Ticket> availableTickets = new ArrayList<>();

	/**
	 * A copy of the full ticket list taken in addTickets; it is used to rebuild the offered list
	 * on replace and as the lookup in addTicket.
	 */
	private final List<Ticket> allTickets = new ArrayList<>();

	private final String provider;

	public TicketsSelectionAdapter(String provider) {
		this.provider = provider;
	}

	public void addTickets(List<Ticket> tickets) {
		availableTickets = tickets;
		selectedTickets.clear();
		allTickets.clear();
		allTickets.addAll(tickets);
		// Only the first default or adult ticket in list order is preselected. That path leaves
		// the loop and reaches the notify below.
		for (final Ticket ticket : tickets) {
			if (ticket.isDefault) {
				addDefaultTicket(ticket);
				break;
			}
			else if (ticket.isAdultTicket) {
				addDefaultTicket(ticket);
				break;
			}
		}
		notifyDataSetChanged();
	}

	// add default ticket
	private void addDefaultTicket(Ticket defaultTicket) {
		selectedTickets.add(defaultTicket);

		// Only the special provider removes the selection from the offered list; in the other mode
		// a ticket stays offered and can be chosen more than once.
		if (provider.equals("hvv")) {
			availableTickets.remove(defaultTicket);
		}
	}

	@Override
	public TicketsSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// View types are 0 for the first title, 1 for a selected ticket, 2 for the total (a blank
		// row for the special provider), 3 for the second title, 4 for an offered ticket and 5 for
		// the placeholder when nothing is selected.
		switch (viewType) {
		case 0:
			view = LayoutInflater.from(parent.getContext())
			    .inflate(2131493157, parent, false);

			return new TicketsTitleViewHolder(view, 0);
		case 1:
			if (!provider.equals("hvv")) {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493155, parent, false);
				return new TicketViewHolder(view, 1);
			}
			else {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493156, parent, false);
				return new SingleTicketViewHolder(view, 1);
			}
		case 2:
			if (!provider.equals("hvv")) {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493158, parent, false);
				return new TotalPriceSelectionViewHolder(view);
			}
			else {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493154, parent, false);
				return new EmptyViewHolder(view);
			}

		case 3:
			view = LayoutInflater.from(parent.getContext())
			    .inflate(2131493157, parent, false);

			return new TicketsTitleViewHolder(view, 3);
		case 4:
			if (!provider.equals("hvv")) {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493155, parent, false);
				return new TicketViewHolder(view, 4);
			}
			else {
				view = LayoutInflater.from(parent.getContext())
				    .inflate(2131493156, parent, false);
				return new SingleTicketViewHolder(view, 4);
			}
		case 5:
			view = LayoutInflater.from(parent.getContext())
			    .inflate(2131493153, parent, false);
			return new EmptyViewHolder(view);
		default:
			// getItemViewType yields only 0 to 5 for valid positions, so this branch returns null
			// for no real row.
			return null;
		}
	}

	@Override
	public void onBindViewHolder(TicketsSelectionViewHolder holder, int position) {
		// When the offered list is empty, no row is bound at all.
		if (!availableTickets.isEmpty()) {
			if (holder instanceof TicketsTitleViewHolder) {
				if (((TicketsTitleViewHolder) holder).titleType == 0) {
					((TicketsTitleViewHolder) holder).titleTv.setText(2131822567);
				}
				else {
					((TicketsTitleViewHolder) holder).titleTv.setText(2131822565);
				}

			}
			else if (holder instanceof TicketViewHolder) {
				final TicketViewHolder ticketHolder = (TicketViewHolder) holder;
				if (ticketHolder.ticketType == 1) {
					// Selected rows start at position 1, so position p shows selectedTickets[p-1].
					final Ticket ticket = selectedTickets.get(position - 1);
					ticketHolder.nameTv.setText(ticket.name);
					ticketHolder.priceTv.setText(StringUtils.formatCurrency(ticket.grossPrice, Currency.getInstance(ticket.currency)));
					ticketHolder.imageView.setImageResource(2131231277);
					// Uses the holder's layout position at click time, not the position captured
					// at bind.
					ticketHolder.imageView.setOnClickListener(v -> removeTicket(holder.getLayoutPosition()));
					ticketHolder.infoTv.setVisibility(View.GONE);
				}
				else {
					// Offered rows start after the title, the max(selected,1) selected or
					// placeholder rows, the total and the second title; with 2 selected, position
					// 6 maps to 6 - (2+3) = 1.
					final int pos = position - (Math.max(selectedTickets.size(), 1) + 3);
					final Ticket ticket = availableTickets.get(pos);
					ticketHolder.nameTv.setText(ticket.name);
					ticketHolder.priceTv.setText(StringUtils.formatCurrency(ticket.grossPrice, Currency.getInstance(ticket.currency)));
					ticketHolder.imageView.setImageResource(2131231451);
					// addTicket resolves pos against allTickets; in this mode the adapter never
					// changes the offered list, so both lists keep the same order.
					ticketHolder.imageView.setOnClickListener(v -> addTicket(pos));
					ticketHolder.infoTv.setText(ticket.subtitle);
					ticketHolder.infoTv.setVisibility(View.VISIBLE);
				}
			}
			else if (holder instanceof TotalPriceSelectionViewHolder) {
				((TotalPriceSelectionViewHolder) holder).priceTv.setText(StringUtils.formatCurrency(getTotalPrice(), Currency.getInstance(availableTickets.get(0).currency)));
			}
			else if (holder instanceof SingleTicketViewHolder) {
				final SingleTicketViewHolder singleTicketHolder = (SingleTicketViewHolder) holder;
				if (singleTicketHolder.ticketType == 1) {
					final Ticket ticket = selectedTickets.get(position - 1);
					singleTicketHolder.nameTv.setText(ticket.name);
					singleTicketHolder.priceTv.setText(StringUtils.formatCurrency(ticket.grossPrice, Currency.getInstance(ticket.currency)));
					singleTicketHolder.radioSelectTicket.setChecked(true);
					singleTicketHolder.infoTv.setVisibility(View.VISIBLE);
					singleTicketHolder.infoTv.setText(ticket.subtitle);
					singleTicketHolder.containerSingleTicket.setBackgroundResource(2131099878);
				}
				else {
					final int pos = position - (Math.max(selectedTickets.size(), 1) + 3);
					final Ticket ticket = availableTickets.get(pos);
					singleTicketHolder.nameTv.setText(ticket.name);
					singleTicketHolder.priceTv.setText(StringUtils.formatCurrency(ticket.grossPrice, Currency.getInstance(ticket.currency)));
					singleTicketHolder.radioSelectTicket.setChecked(false);
					singleTicketHolder.infoTv.setText(ticket.subtitle);
					singleTicketHolder.infoTv.setVisibility(View.VISIBLE);
					// A tap makes this offered ticket the only selection, and delayCheckedChanged
					// clears its radio button again 300 ms later.
					singleTicketHolder.containerSingleTicket.setOnClickListener(v -> {
						replaceTicket(pos);
						delayCheckedChanged(singleTicketHolder.radioSelectTicket);
					});
					// This listener acts only on becoming checked, so the delayed
					// setChecked(false) does not trigger another replace.
					singleTicketHolder.radioSelectTicket.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if (isChecked) {
							replaceTicket(pos);
							delayCheckedChanged(buttonView);
						}
					});
				}
			}
		}
	}

	private void removeTicket(int position) {
		// Position 0 is the title and positions past the selected count are not selected rows, so
		// both are ignored; with 3 selected, only positions 1 to 3 remove anything.
		if (position == 0 || position > selectedTickets.size()) {
			return;
		}
		// removes ticket from list
		final Ticket ticket = selectedTickets.remove(position - 1);
		// for HVV by removing a ticket its available again
		if (provider.equals("hvv") && ticket != null) {
			availableTickets.add(ticket);
		}
		// When the last selection is removed, position 1 becomes the placeholder row, so it is
		// changed instead of removed; this keeps the count given by max(size,1) consistent.
		if (selectedTickets.isEmpty()) {
			notifyItemChanged(position);
		}
		else {
			notifyItemRemoved(position);
		}
		updateTotalPrice();
	}

	private void replaceTicket(int position) {
		// position indexes availableTickets as it was captured at bind time.
		final Ticket ticket = availableTickets.get(position);
		if (ticket != null) {
			selectedTickets.clear();
			selectedTickets.add(ticket);
			if (provider.equals("hvv")) {
				availableTickets.clear(); // clear unique list
				availableTickets.addAll(allTickets); // add all items
				availableTickets.remove(ticket); // remove selected item from list
				notifyDataSetChanged();
			}
			else {
				notifyItemChanged(1);
			}
		}
	}

	/**
	 * Emits once after 300 ms on a computation thread and unchecks the button on the main thread;
	 * the callers here ignore the returned Disposable.
	 */
	public Disposable delayCheckedChanged(final CompoundButton compoundButton) {
		return Flowable.timer(300, TimeUnit.MILLISECONDS)
		    .subscribeOn(Schedulers.computation())
		    .observeOn(AndroidSchedulers.mainThread())
		    .subscribe(v -> compoundButton.setChecked(false));
	}

	private void updateTotalPrice() {
		// The total row sits right after the selected section, at max(size,1)+1, so with no
		// selection it is position 2.
		notifyItemChanged(Math.max(selectedTickets.size(), 1) + 1);
	}

	private void addTicket(int position) {
		// Looks the ticket up in allTickets by its offered-row index.
		final Ticket ticket = allTickets.get(position);
		addDefaultTicket(ticket);
		// The first selection replaces the placeholder at position 1 in place; each later one is
		// inserted at the new last selected position, so the third goes in at position 3.
		if (selectedTickets.size() == 1) {
			notifyItemChanged(1);
		}
		else {
			notifyItemInserted(selectedTickets.size());
		}
		updateTotalPrice();
	}

	@Override
	public int getItemCount() {
		// Two titles and the total row add 3 to the selected rows (at least one, for the
		// placeholder) and the offered rows; 0 selected and 4 offered gives 1 + 4 + 3 = 8.
		return Math.max(selectedTickets.size(), 1) + availableTickets.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		final int ticketsSize = Math.max(selectedTickets.size(), 1);
		if (position == 0) {
			return 0;
		}
		else if (position == 1 && selectedTickets.isEmpty()) {
			return 5;
		}
		else if (position < ticketsSize + 1) {
			return 1;
		}
		else if (position == ticketsSize + 1) {
			return 2;
		}
		else if (position == ticketsSize + 2) {
			return 3;
		}
		else if (position > ticketsSize + 2) {
			return 4;
		}
		else {
			return super.getItemViewType(position);
		}
	}

	private BigDecimal getTotalPrice() {
		// Sums grossPrice of the selected tickets exactly with BigDecimal; an empty selection
		// gives zero.
		BigDecimal total = new BigDecimal(0);
		for (final Ticket ticket : selectedTickets) {
			total = total.add(ticket.grossPrice);
		}
		return total;
	}

	public List<Ticket> getSelectedTickets() {
		// Returns the live list, so callers see later changes and any change they make alters the
		// selection.
		return selectedTickets;
	}

	public class TicketsSelectionViewHolder extends RecyclerView.ViewHolder {

		public TicketsSelectionViewHolder(View itemView) {
			super(itemView);
		}

	}

	private class TotalPriceSelectionViewHolder extends TicketsSelectionViewHolder {
		public final TextView priceTv;

		public TotalPriceSelectionViewHolder(View itemView) {
			super(itemView);
			priceTv = (TextView) itemView.findViewById(R.id.price_value);
		}
	}

	private class TicketsTitleViewHolder extends TicketsSelectionViewHolder {
		public final TextView titleTv;

		/**
		 * 0 for the first title and 3 for the second, matching the view type that created the
		 * holder.
		 */
		public final int titleType;

		public TicketsTitleViewHolder(View itemView, int type) {
			super(itemView);
			titleTv = (TextView) itemView.findViewById(R.id.ticket_selection_title);
			titleType = type;
		}
	}

	private class TicketViewHolder extends TicketsSelectionViewHolder {
		public final TextView nameTv;

		public final TextView priceTv;

		public final TextView infoTv;

		public final ImageView imageView;

		/**
		 * 1 for a selected row and 4 for an offered row; onBindViewHolder branches on this value,
		 * not on the position.
		 */
		public final int ticketType;


		public TicketViewHolder(View itemView, int type) {
			super(itemView);
			ticketType = type;
			nameTv = (TextView) itemView.findViewById(R.id.ticket_name);
			infoTv = (TextView) itemView.findViewById(R.id.ticket_info);
			priceTv = (TextView) itemView.findViewById(R.id.ticket_price);
			imageView = (ImageView) itemView.findViewById(R.id.ticket_img);
		}
	}

	public class SingleTicketViewHolder extends TicketsSelectionViewHolder {
		public final TextView nameTv;

		public final TextView priceTv;

		public final TextView infoTv;

		public final RadioButton radioSelectTicket;

		public final RelativeLayout containerSingleTicket;

		public final int ticketType;

		public SingleTicketViewHolder(View itemView, int type) {
			super(itemView);
			ticketType = type;
			containerSingleTicket = (RelativeLayout) itemView.findViewById(R.id.container_ticket_single_selection);
			nameTv = (TextView) itemView.findViewById(R.id.ticket_name);
			infoTv = (TextView) itemView.findViewById(R.id.ticket_info);
			priceTv = (TextView) itemView.findViewById(R.id.ticket_price);
			radioSelectTicket = (RadioButton) itemView.findViewById(R.id.radio_ticket_select);
		}
	}

	/**
	 * Serves the placeholder row and, for the special provider, the row in place of the total; it
	 * binds nothing.
	 */
	private class EmptyViewHolder extends TicketsSelectionViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}
}

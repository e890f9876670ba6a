/*
 * Binds ticket metadata items to list rows, inflating the row layout only for new rows and caching
 * their child views in a holder stored as the view's tag. Each row shows the title, a ticket
 * number line with an optional print marker, a validity line, and an optional description. At most
 * one of three status indicators is visible: an arrow when an unexpired template is present, a
 * spinner while loading, or an error icon after a failed download.
 */
package de.rendavia.mobileshop.ticketmanager.fragment.ticketlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.rendavia.mticket.common.ConvertUtils;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.util.Calendar;
import java.util.List;

public class TicketListAdapter extends ArrayAdapter<TicketMeta> {
	/**
	 * Row layout taken from the constructor's resource argument and inflated for every new row.
	 */
	private int mResourceId;

	public static final String PRINT = "print";

	public TicketListAdapter(Context context, int resource, List<TicketMeta> objects) {
		super(context, resource, objects);
		this.mResourceId = resource;
	}

	/**
	 * Every row reports itself enabled, so each one can be selected and clicked.
	 */
	@Override
    public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketViewHolder holder = null;
		TicketMeta meta = getItem(position);
		// A recycled view already carries the holder set as its tag below, so inflation and the
		// view lookups happen only once per row view.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mResourceId, parent, false);
			holder = new TicketViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tickeos_row_ticket_name);
			holder.validity = (TextView) convertView.findViewById(R.id.tickeos_row_ticket_validity);
			holder.number = (TextView) convertView.findViewById(R.id.tickeos_row_ticket_nr);
			holder.desc = (TextView) convertView.findViewById(R.id.tickeos_row_ticket_desc);
			holder.arrow = (ImageView) convertView.findViewById(R.id.tickeos_ticket_row_arrow);
			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.tickeos_ticket_row_progressbar);
			holder.error = (ImageView) convertView.findViewById(R.id.tickeos_ticket_row_error);
			convertView.setTag(holder);
		} else {
			holder = (TicketViewHolder) convertView.getTag();
		}

		// A null item leaves the row as inflated or as last bound; a recycled view with no tag
		// yields a null holder and is also returned untouched.
		if (meta == null || holder == null) {
			return convertView;
		}

		holder.name.setText(meta.getTitle());
		holder.number.setText(getTicketNumber(meta));
		holder.validity.setText(getTicketValidity(meta));

		// description
		if (meta.hasDescription()) {
			holder.desc.setText(meta.getDescription());
			holder.desc.setVisibility(View.VISIBLE);
		} else {
			holder.desc.setVisibility(View.GONE);
		}

		// check loading/error
		if (meta.hasTemplate() && !meta.isTemplateExpired(getContext())) {
			// Precedence is an unexpired template, then loading, then download error; every branch
			// sets all three indicators because a recycled row keeps the visibility left by the
			// ticket it showed before.
			holder.arrow.setVisibility(View.VISIBLE);
			holder.progressbar.setVisibility(View.GONE);
			holder.error.setVisibility(View.GONE);
		} else if (meta.isLoading()) {
			holder.arrow.setVisibility(View.GONE);
			holder.progressbar.setVisibility(View.VISIBLE);
			holder.error.setVisibility(View.GONE);
		} else if (meta.hasDownloadError()) {
			holder.arrow.setVisibility(View.GONE);
			holder.progressbar.setVisibility(View.GONE);
			holder.error.setVisibility(View.VISIBLE);
			/* no special display when nothing is set */
		} else { // ticket display action either doesn't know anything or is neither loading nor loaded
			// Neither loaded, loading nor failed: all three indicators are hidden.
			holder.arrow.setVisibility(View.GONE);
			holder.progressbar.setVisibility(View.GONE);
			holder.error.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String getTicketNumber(TicketMeta ticketMeta) {
		StringBuilder sb = new StringBuilder();
		sb.append(getContext().getResources().getString(R.string.ticket_number));
		sb.append(" ");
		sb.append(ticketMeta.getTicketId());

		// Only an exact match with the print value adds the suffix, so ticket id 42 with method
		// print gives the number label, a space, 42, then the print label in parentheses.
		if (ticketMeta.getDistributionMethod() != null && ticketMeta.getDistributionMethod().equals(PRINT)) {
			sb.append(" (");
			sb.append(getContext().getResources().getString(R.string.ticket_distribution_print));
			sb.append(")");
		}
		return sb.toString();
	}

	private String getTicketValidity(TicketMeta ticketMeta) {
		// A preformatted validity text with at least one visible character is used as is; a blank
		// or null one falls through to formatting the begin and end timestamps.
		if (ticketMeta.getValidDatetimeString() != null && TextUtils.isGraphic(ticketMeta.getValidDatetimeString())) {
			return ticketMeta.getValidDatetimeString() + " ";
		}
		// Five specifiers, so the same calendar is passed five times; begin is turned into a
		// string before the calendar is reset to the end time.
		String dateformat = "%td.%tm.%ty %tH:%tM";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ticketMeta.getValidityBegin());
		String begin = ConvertUtils.convertCalendarToString(null, dateformat, cal, cal, cal, cal, cal) + " ";
		cal.setTimeInMillis(ticketMeta.getValidityEnd());
		String end = ConvertUtils.convertCalendarToString(null, dateformat, cal, cal, cal, cal, cal) + " ";
		// The validity resource string receives begin and end as its two format arguments; both
		// already end in a space and one more is appended to the result.
		return String.format(getContext().getResources().getString(R.string.ticket_validity), begin, end) + " ";
	}

	/**
	 * Caches the row's child views so binding avoids repeated view lookups.
	 */
	private class TicketViewHolder {
		TextView name;
		TextView number;
		TextView validity;
		TextView desc;
		ImageView arrow;
		ProgressBar progressbar;
		ImageView error;
	}
}

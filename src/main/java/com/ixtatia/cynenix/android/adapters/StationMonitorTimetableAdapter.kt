/*
 * Lists the departures of a station monitor in a RecyclerView. Each row shows a vehicle icon, the
 * line and destination, the scheduled time, a departure time and the difference in minutes between
 * the scheduled and expected departure. addItems replaces the whole content, and each change to
 * the list is followed by a full redraw. A tap on a row sends the TimeTableItem at that row's
 * current position to the listener.
 */
package com.ixtatia.cynenix.android.adapters

import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.listeners.search.OnStationMonitorConnectionClickedListener
import com.ixtatia.cynenix.android.models.v9.TimeTableItem
import com.ixtatia.cynenix.android.utils.I18n
import com.ixtatia.cynenix.android.utils.MspResources
import com.ixtatia.cynenix.android.utils.TimeUtils

class StationMonitorTimetableAdapter (private val onStationMonitorConnectionClickedListener: OnStationMonitorConnectionClickedListener) : RecyclerView.Adapter<StationMonitorTimetableAdapter.StationsViewHolder>() {

    /**
     * Owned by the adapter. addItems copies the elements into it, so later changes to the caller's
     * list do not reach the rows.
     */
    private val items: ArrayList<TimeTableItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationsViewHolder {
        return StationsViewHolder(LayoutInflater.from(parent.context).inflate(2131493107, parent, false))
    }


    override fun onBindViewHolder(holder: StationsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Replaces rather than appends: the old rows are cleared first, so calls with 5 items and then
     * with 3 items leave 3.
     */
    fun addItems(items: List<TimeTableItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    inner class StationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: TimeTableItem) {

            // The icon is chosen from the vehicle type and the provider id together.
            itemView.findViewById<ImageView>(R.id.img_station_provider).setImageResource(MspResources.getVehicleIcon(item.vehicle.vehicleType, item.providerId))
            itemView.findViewById<TextView>(R.id.tv_monitor_line).text = "${item.line} ${item.destination}"
            // Shows only the time of day of the scheduled departure, formatted for the device,
            // without a date.
            itemView.findViewById<TextView>(R.id.tv_monitor_scheduled_departure).setText(DateUtils.formatDateTime(itemView.context, item.scheduledDeparture.timeInMillis, DateUtils.FORMAT_SHOW_TIME))
            itemView.findViewById<TextView>(R.id.tv_monitor_est_departure).setText(I18n.getDepartureTime(item.scheduledDeparture))

            // A positive difference gets an explicit "+". A negative one carries its own minus
            // sign from the number. For example, 3 formats as "+3…" and -2 as "-2…". At zero,
            // the text is cleared.
            val diffInMinutes = TimeUtils.getDiffInMinutes(item.scheduledDeparture, item.expectedDeparture)
            if (diffInMinutes > 0) {
                itemView.findViewById<TextView>(R.id.tv_monitor_est_departure_diff).setText("+"+String.format(itemView.context.getString(2131822515), diffInMinutes))
            } else if (diffInMinutes < 0) {
                itemView.findViewById<TextView>(R.id.tv_monitor_est_departure_diff).setText(String.format(itemView.context.getString(2131822515), diffInMinutes))
            } else {
                itemView.findViewById<TextView>(R.id.tv_monitor_est_departure_diff).setText("")
            }

            itemView.findViewById<RelativeLayout>(R.id.cont_station_monitor_row).setOnClickListener({
                // adapterPosition is read when the row is tapped, not when it is bound, so a tap
                // reports the item the row shows now. A row with no position, such as one removed
                // during a redraw, sends nothing.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onStationMonitorConnectionClickedListener.onStationMonitorConnectionClicked(this@StationMonitorTimetableAdapter.items.get(adapterPosition))
                }
            })
        }
    }


}

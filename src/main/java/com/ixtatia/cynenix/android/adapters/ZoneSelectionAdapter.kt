/*
 * Shows the distinct labels of a ticket list as clickable rows and passes the tapped label to the
 * listener given at construction. addItems maps tickets to labels and drops repeats while keeping
 * first-seen order. It then swaps the whole list in on the main thread.
 */
package com.ixtatia.cynenix.android.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.listeners.search.OnZoneSelectedListener
import com.ixtatia.cynenix.android.models.v9.Ticket

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

class ZoneSelectionAdapter(private val onZoneSelectedListener: OnZoneSelectedListener)
    : RecyclerView.Adapter<ZoneSelectionAdapter.ZonesViewHolder>() {

    /**
     * The rows' labels, read by binding and item count and replaced only inside the subscriber in
     * addItems.
     */
    private val items = arrayListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZonesViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_zone_selection, parent, false)
        return ZonesViewHolder(v)
    }

    override fun onBindViewHolder(holder: ZonesViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun addItems(tickets: List<Ticket>) {
        // With no subscribeOn, mapping runs on the calling thread and only the result hops to the
        // main thread. Labels A, B, A become A, B. An empty list clears every row.
        Flowable.fromIterable<Ticket>(tickets)
                .map<String> { it.label }
                .distinct()
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { zones ->
                    items.clear()
                    items.addAll(zones)
                    notifyDataSetChanged()
                }
    }

    override fun getItemCount(): Int = items.size

    inner class ZonesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            with(itemView) {
                val tvZone = itemView.findViewById<TextView>(R.id.tv_zone_selection)
                tvZone.text = item

                val contZone = itemView.findViewById<RelativeLayout>(R.id.cont_row_zone_selection)
                // The click listener is set again on each bind, so a recycled row reports the
                // label it shows now.
                contZone.setOnClickListener {
                    onZoneSelectedListener.onZoneSelected(item)
                }
            }
        }
    }
}

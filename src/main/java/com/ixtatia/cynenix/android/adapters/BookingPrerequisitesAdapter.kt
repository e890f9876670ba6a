/*
 * Backs a RecyclerView of prerequisites. addItems replaces the list and refreshes all rows. Each
 * row shows a name and an icon, and a tap on its container passes that row's Prerequisite to the
 * listener given to the constructor.
 */
package com.ixtatia.cynenix.android.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.models.booking.Prerequisite

/**
 * Adapter class for the prerequisites list items
 */
class BookingPrerequisitesAdapter(val onSelectedPrerequisiteListener: OnSelectedPrerequisisteListener)
    : RecyclerView.Adapter<BookingPrerequisitesAdapter.BookingPrerequisitesViewHolder>() {
  /**
   * Public and mutable, and WebViewDialogConfigurer reads it to decide whether to finish the
   * activity. Change it through addItems so the view is notified.
   */
  val items = ArrayList<Prerequisite>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingPrerequisitesViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself.
    val view = LayoutInflater.from(parent.context).inflate(2131493056, parent, false)
    return BookingPrerequisitesViewHolder(view)
  }

  override fun onBindViewHolder(holder: BookingPrerequisitesViewHolder, position: Int) {
    holder.bind(items[position])
  }

  override fun getItemCount(): Int {
    return items.size
  }

  inner class BookingPrerequisitesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: Prerequisite) {
      itemView.findViewById<TextView>(R.id.tv_prerequisiste_name).text = item.prerequisiteName
      itemView.findViewById<ImageView>(R.id.img_prerequisite).setImageResource(item.prerequisiteIcon)
      // The click listener is set again on every bind, so a recycled row reports its current item.
      itemView.findViewById<LinearLayout>(R.id.container_prerequisite_item).setOnClickListener {
        onSelectedPrerequisiteListener.onSelectedPrerequisite(item)
      }
    }
  }

  fun addItems(items: ArrayList<Prerequisite>) {
    // Clearing first makes this a replacement, not an append.
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  /**
   * Interface used for onClick handling on prerequisite items.
   */
  interface OnSelectedPrerequisisteListener {

    /**
     * Used to action on the selected prerequisite item.
     */
    fun onSelectedPrerequisite(prerequisite: Prerequisite)
  }
}

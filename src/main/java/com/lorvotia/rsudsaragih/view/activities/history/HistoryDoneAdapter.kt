/*
 * Shows appointment history rows in a RecyclerView and lets them be narrowed by appointment
 * number. The full list lives in models, while modelList is what rows are counted and bound from.
 * setData refills models, and the filter points modelList either back at models or at a new list
 * of matches. Row taps go into a PublishSubject that callers see as clickEvent, and a subscriber
 * receives only taps made after it subscribed.
 */
package com.lorvotia.rsudsaragih.view.activities.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Locale

class HistoryDoneAdapter : RecyclerView.Adapter<HistoryDoneAdapter.IViewHolder>(), Filterable {

    private val onClick: PublishSubject<ListAppointmentItem> = PublishSubject.create()
    /**
     * Full unfiltered list, changed in place, so anything that refers to it, including modelList
     * before any filtering, sees what setData does.
     */
    private val models = mutableListOf<ListAppointmentItem>()
    var modelList: List<ListAppointmentItem> = models
    /**
     * Read-only view of onClick, so subscribers can receive taps but cannot emit them.
     */
    val clickEvent: Observable<ListAppointmentItem> = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_done, parent, false)
        return IViewHolder(view)
    }

    override fun getFilter(): Filter {
        return masterFilter
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (modelList.size > 0) {
            holder.bindModel(modelList[position])
        }
    }

    fun setData(data: List<ListAppointmentItem>) {
        // Clearing before addAll makes models equal to data instead of adding to the previous
        // load.
        if (models.size >= 0) models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }


    private val masterFilter: Filter
        get() = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes the text "null" here, so only an empty string shows every
            // item.
            val query = constraint.toString()
            // An empty query restores the full list from models. The list shown is swapped only
            // in publishResults, on the UI thread.
            val filtered = if (query.isEmpty())
                models
            else {
                val tempList: MutableList<ListAppointmentItem> = mutableListOf()
                for (data in models) {
                    // Both sides are lowercased with Locale.ROOT, so the query "ab" matches
                    // noAppointment "XAB-01". A null noAppointment throws here.
                    if (data.noAppointment!!.lowercase(Locale.ROOT)
                            .contains(query.lowercase(Locale.ROOT))
                    ) tempList.add(data)
                }
                tempList
            }
            val filterResult = FilterResults()
            filterResult.values = filtered
            return filterResult
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Sets modelList on the UI thread to the list chosen in performFiltering.
            modelList = results!!.values as MutableList<ListAppointmentItem>
            notifyDataSetChanged()
        }

    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener reads modelList at tap time, so after filtering it emits the item at
            // that position in the filtered list.
            itemView.setOnClickListener {
                onClick.onNext(modelList[layoutPosition])
            }
        }

        fun bindModel(model: ListAppointmentItem) {
            itemView.findViewById<TextView>(R.id.textIdOrder).text = model.noAppointment
            itemView.findViewById<TextView>(R.id.textTanggalOrder).text = model.tglAppointment
            itemView.findViewById<TextView>(R.id.textStatuslOrder).text =
                if (model.flagBatal == "Y") "Batal"
                else "Selesai"
            // The colour is set in both branches because holders are reused. Any flagBatal other
            // than "Y", null included, shows as Selesai in green.
            if (model.flagBatal == "Y") {
                itemView.findViewById<TextView>(R.id.textStatuslOrder)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
            } else itemView.findViewById<TextView>(R.id.textStatuslOrder)
                .setTextColor(ContextCompat.getColor(itemView.context, R.color.greenText))
        }
    }

}

/*
 * A generic name list whose Filter narrows the rows to those whose name contains the query,
 * ignoring case.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.RowAdapter
import java.util.Locale

/** A pick list of names (item_pilih): a click emits the item, the search box filters by name. */
open class PilihAdapter<T>(private val name: (T) -> String?) :
    RowAdapter<T>(R.layout.item_pilih, { itemView, model -> itemView.findViewById<TextView>(R.id.textNamaItem).text = name(model) }),
    Filterable {

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?): FilterResults {
            val constraint = query.toString().lowercase(Locale.ROOT)
            val result = FilterResults()
            // Every query filters models, not the rows now shown, and an empty query brings back
            // all of them. Both sides are lowercased with Locale.ROOT, so "um" matches "Poli
            // Umum". A null name becomes "" and so matches no non-empty query.
            result.values = if (constraint.isEmpty()) models
            else models.filter { name(it).orEmpty().lowercase(Locale.ROOT).contains(constraint) }
            return result
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults?) {
            // The matches replace modelList, and then the list redraws.
            modelList = results!!.values as List<T>
            notifyDataSetChanged()
        }
    }
}

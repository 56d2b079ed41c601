/*
 * Binds AntrianItem rows, showing doctor, unit, current number and queue count, and lets them be
 * filtered by unit name. setData fills models, the filter sets modelList to a subset, and
 * getItemCount and onBindViewHolder read only modelList. Row clicks push the displayed item into a
 * PublishSubject, and getClickEvent exposes it to callers.
 */
package com.lorvotia.rsudsaragih.view.activities.live_antrian

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.AntrianItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_antrian.view.*

class LiveAntrianAdapter : RecyclerView.Adapter<LiveAntrianAdapter.IViewHolder>(), Filterable {

    // A PublishSubject emits each click only to subscribers present when it happens; nothing is
    // replayed.
    private val onClick = PublishSubject.create<AntrianItem>()
    private val clickEvent: Observable<AntrianItem> = onClick

    private var models = mutableListOf<AntrianItem>()
    // modelList starts as the very same list object as models, so setData's changes show until a
    // filter replaces it.
    var modelList = models

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindModel(model: AntrianItem) {
            with(itemView) {
                textNamaDokterAntrian.text = model.dokter.toString()
                textNamaPoliAntrian.text = model.unit.toString()
                // Null fields fall back to a waiting text and "0".
                textAntrianSekarang.text = model.antrianSekarang ?: "Menunggu registrasi petugas"
                textJumlahAntrian.text = model.jumlahAntrian ?: "0"
            }
        }

        init {
            // layoutPosition indexes modelList, the displayed list, so a click on a filtered row
            // emits the filtered item.
            itemView.setOnClickListener { onClick.onNext(modelList[layoutPosition]) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_antrian, parent, false)
        return IViewHolder(view)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val query = constraint.toString()
                // An empty query returns models itself, so modelList points at the full list
                // again. Otherwise the match ignores case: query "gigi" keeps unit "Poli Gigi".
                val filtered = if (query.isEmpty()) models
                else {
                    val listAntrian = mutableListOf<AntrianItem>()
                    models
                        .filter { it.unit!!.lowercase().contains(query.lowercase()) }
                        .forEach { listAntrian.add(it) }
                    listAntrian
                }
                // modelList is swapped only in publishResults, on the UI thread.
                return FilterResults().apply { values = filtered }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // This runs on the UI thread, so the displayed list is swapped there and the
                // adapter is then refreshed.
                modelList = results!!.values as MutableList<AntrianItem>
                notifyDataSetChanged()
            }

        }
    }

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (modelList.size > 0) holder.bindModel(modelList[position])
    }

    // The contents of models are replaced in place rather than with a new list, so modelList still
    // sees them whenever it points at models.
    fun setData(data: List<AntrianItem>) {
        if (models.size >= 0) models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    fun getClickEvent(): Observable<AntrianItem> = clickEvent

}

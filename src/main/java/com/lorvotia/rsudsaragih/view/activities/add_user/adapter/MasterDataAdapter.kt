package com.lorvotia.rsudsaragih.view.activities.add_user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.DataItemKelurahan
import com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan
import com.lorvotia.rsudsaragih.model.response.DataItemPendidikan
import com.lorvotia.rsudsaragih.model.response.DataItemSukuRas
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_master_data.view.*
import java.util.Locale

/** A list of master data shown by name; the search box filters it by name. */
open class MasterDataAdapter<T>(private val nama: (T) -> String?) :
    RecyclerView.Adapter<MasterDataAdapter<T>.IViewHolder>(), Filterable {

    private val onClick = PublishSubject.create<T>()
    private val models = mutableListOf<T>()
    var modelList: List<T> = models
    val clickEvent: Observable<T> = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_master_data, parent, false))

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        holder.itemView.textNamaMaster.text = nama(modelList[position]) ?: "-"
    }

    fun setData(data: List<T>) {
        models.clear()
        models.addAll(data)
        modelList = models
        notifyDataSetChanged()
    }

    fun clear() = setData(emptyList())

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint.toString().lowercase(Locale.ROOT)
            return FilterResults().apply {
                values = if (query.isEmpty()) models
                else models.filter { nama(it)?.lowercase(Locale.ROOT)?.contains(query) == true }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            modelList = results?.values as? List<T> ?: models
            notifyDataSetChanged()
        }
    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onClick.onNext(modelList[layoutPosition]) }
        }
    }
}

class PekerjaanAdapter : MasterDataAdapter<DataItemPekerjaan>({ it.nAMA })

class PendidikanAdapter : MasterDataAdapter<DataItemPendidikan>({ it.nAMA })

class SukuRasAdapter : MasterDataAdapter<DataItemSukuRas>({ it.nAMA })

/** Religions come as DataItemPekerjaan (MasterDataRepository.agama). */
class AgamaAdapter : MasterDataAdapter<DataItemPekerjaan>({ it.nAMA })

/** Villages are searched on the server; clear() empties the list while a search loads. */
class KelurahanAdapter : MasterDataAdapter<DataItemKelurahan>({ it.nAMA })

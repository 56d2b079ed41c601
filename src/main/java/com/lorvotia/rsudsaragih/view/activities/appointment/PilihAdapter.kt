package com.lorvotia.rsudsaragih.view.activities.appointment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Locale

/** A pick list of names (item_pilih): a click emits the item, the search box filters by name. */
open class PilihAdapter<T>(private val name: (T) -> String?) : RecyclerView.Adapter<PilihAdapter<T>.IViewHolder>(), Filterable {

    private val onClick = PublishSubject.create<T>()
    private val models = mutableListOf<T>()
    var modelList: List<T> = models
    val clickEvent: Observable<T> = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder =
        IViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pilih, parent, false))

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) = bind(holder.itemView, modelList[position])

    open fun bind(itemView: View, model: T) {
        itemView.findViewById<TextView>(R.id.textNamaItem).text = name(model)
    }

    fun setData(data: List<T>) {
        models.clear()
        models.addAll(data)
        modelList = models
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(p0: CharSequence?): FilterResults {
            val constraint = p0.toString().lowercase(Locale.ROOT)
            val result = FilterResults()
            result.values = if (constraint.isEmpty()) models
            else models.filter { name(it).orEmpty().lowercase(Locale.ROOT).contains(constraint) }
            return result
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
            modelList = p1!!.values as List<T>
            notifyDataSetChanged()
        }
    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onClick.onNext(modelList[layoutPosition]) }
        }
    }
}

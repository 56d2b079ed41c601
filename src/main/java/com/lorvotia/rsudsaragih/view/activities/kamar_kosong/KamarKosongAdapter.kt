/*
 * Binds bed availability items to item_kamar_kosong rows and publishes row clicks as an RxJava
 * stream. setData refills the backing list in place and redraws every row. getItemCount and
 * onBindViewHolder read that same list through modelList. Each row turns green with "Tersedia"
 * when beds are free and red with "Penuh" otherwise.
 */
package com.lorvotia.rsudsaragih.view.activities.kamar_kosong

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.DataItemKamarKosong
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_kamar_kosong.view.*

class KamarKosongAdapter : RecyclerView.Adapter<KamarKosongAdapter.IViewHolder>() {

    // A PublishSubject only delivers clicks to subscribers attached before the click. clickEvent
    // exposes it typed as a plain Observable, so callers cannot push items into it.
    private val onClick = PublishSubject.create<DataItemKamarKosong>()
    private var models: MutableList<DataItemKamarKosong> = mutableListOf()
    // modelList starts as the same list object as models, so the in-place changes made by setData
    // show here. Assigning another list to modelList would detach it from setData.
    var modelList: List<DataItemKamarKosong> = models

    val clickEvent: Observable<DataItemKamarKosong> = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_kamar_kosong, parent, false)
        return IViewHolder(view)
    }

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (modelList.size > 0) {
            holder.bindModel(modelList[position])
        }
    }

    fun setData(data: List<DataItemKamarKosong>) {
        // Clears and refills the existing list rather than replacing it, so modelList keeps
        // pointing at the current items.
        if (models.size >= 0) models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    // Declared inner so the click listener can read the adapter's modelList and onClick.
    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // layoutPosition picks the item the row currently shows.
                onClick.onNext(modelList[layoutPosition])
            }
        }

        fun bindModel(model: DataItemKamarKosong) {
            // Beds count as free for any non-null value other than the string "0". For example,
            // "3" gives green Tersedia, while null or "0" gives red Penuh.
            if (model.bedKosong != null && model.bedKosong != "0") {
                itemView.textKetersediaanKamar.text = "Tersedia"
                itemView.textKetersediaanKamar.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.greenText
                    )
                )
                itemView.textKamarTersedia.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.greenText
                    )
                )
            } else {
                itemView.textKetersediaanKamar.text = "Penuh"
                itemView.textKetersediaanKamar.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.red
                    )
                )
                itemView.textKamarTersedia.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.red
                    )
                )
            }

            itemView.textNamaKamar.text = model.namaUnit ?: "-"
            // Null fields fall back to "-" for the name and "0" for the counts. A null bedKosong
            // therefore reads "0" and is also shown as Penuh above.
            itemView.textKamarTersedia.text = model.bedKosong ?: "0"
            itemView.textTotalKamar.text = model.totalBed ?: "0"


        }
    }
}

package com.lorvotia.rsudsaragih.view.activities.aps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.utils.Tools
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The chosen examinations with their prices; a tap emits the row and leaves its index in position. */
open class TarifAdapter : RecyclerView.Adapter<TarifAdapter.IViewHolder>() {

    private val onClick = PublishSubject.create<APSSendItem>()
    private val models = mutableListOf<APSSendItem>()
    val clickEvent: Observable<APSSendItem> = onClick
    var position = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tarif_aps, parent, false)
        return IViewHolder(view)
    }

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        holder.bindModel(models[position])
    }

    fun setData(data: List<APSSendItem>) {
        models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                this@TarifAdapter.position = layoutPosition
                onClick.onNext(models[layoutPosition])
            }
        }

        fun bindModel(model: APSSendItem) {
            itemView.findViewById<TextView>(R.id.textLayananAPS).text = model.layanan ?: "-"
            itemView.findViewById<TextView>(R.id.textHargaAPS).text =
                Tools.formatRupiah(model.total?.toIntOrNull() ?: 0)
        }
    }
}

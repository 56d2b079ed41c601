package com.lorvotia.rsudsaragih.view.activities.aps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.utils.Tools
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A patient's APS records: date, services, total and verification state. */
class GenoseAdapter : RecyclerView.Adapter<GenoseAdapter.IViewHolder>() {

    private val onClick = PublishSubject.create<DataGenose>()
    private val models = mutableListOf<DataGenose>()
    val clickEvent: Observable<DataGenose> = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_genose, parent, false)
        return IViewHolder(view)
    }

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        holder.bindModel(models[position])
    }

    fun setData(data: List<DataGenose>) {
        models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        models.clear()
        notifyDataSetChanged()
    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onClick.onNext(models[layoutPosition]) }
        }

        fun bindModel(model: DataGenose) {
            itemView.findViewById<TextView>(R.id.textTanggalGenose).text = model.tanggal ?: "-"
            itemView.findViewById<TextView>(R.id.textLayananGenose).text =
                model.layanan?.joinToString { it.layanan ?: "-" } ?: "-"
            itemView.findViewById<TextView>(R.id.textTotalGenose).text =
                Tools.formatRupiah(model.total?.toIntOrNull() ?: 0)
            val status = itemView.findViewById<TextView>(R.id.textStatusGenose)
            status.text = if (model.verif == "Y") "Selesai" else "Menunggu Verifikasi"
            status.setTextColor(
                ContextCompat.getColor(itemView.context, if (model.verif == "Y") R.color.greenText else R.color.red)
            )
        }
    }
}

package com.lorvotia.rsudsaragih.view.activities.jadwal_dokter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter
import kotlinx.android.synthetic.main.item_jadwal_dokter.view.*

class JadwalDokterAdapter : RecyclerView.Adapter<JadwalDokterAdapter.IViewHolder>() {

    private val models: MutableList<DataItemJadwalDokter> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder =
        IViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_jadwal_dokter, parent, false))

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        holder.bindModel(models[position])
    }

    fun setData(data: List<DataItemJadwalDokter>) {
        models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindModel(model: DataItemJadwalDokter) {
            itemView.textNamaDokterJadwal.text = model.namaDokter ?: "-"
            itemView.textUnitJadwal.text = model.namaUnit ?: "-"
            itemView.textWaktuJadwal.text = "${model.hari ?: "-"}, pukul ${model.jam ?: "-"}"
        }
    }
}

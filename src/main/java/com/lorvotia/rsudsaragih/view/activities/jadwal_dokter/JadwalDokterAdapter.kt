/*
 * Binds each schedule entry into item_jadwal_dokter: doctor, unit, and day with hour, using "-"
 * for any missing value.
 */
package com.lorvotia.rsudsaragih.view.activities.jadwal_dokter

import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.RowAdapter
import com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter
import kotlinx.android.synthetic.main.item_jadwal_dokter.view.*

class JadwalDokterAdapter : RowAdapter<DataItemJadwalDokter>(R.layout.item_jadwal_dokter, { itemView, model ->
    itemView.textNamaDokterJadwal.text = model.namaDokter ?: "-"
    itemView.textUnitJadwal.text = model.namaUnit ?: "-"
    // For example, "Senin" and "08.00" give "Senin, pukul 08.00"; a missing part shows "-".
    itemView.textWaktuJadwal.text = "${model.hari ?: "-"}, pukul ${model.jam ?: "-"}"
})

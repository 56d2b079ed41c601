/*
 * Binds each patient APS record into item_genose, showing "-" where a field is missing.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.RowAdapter
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.utils.Tools

/** A patient's APS records: date, services, total and verification state. */
class GenoseAdapter : RowAdapter<DataGenose>(R.layout.item_genose, { itemView, model ->
    itemView.findViewById<TextView>(R.id.textTanggalGenose).text = model.tanggal ?: "-"
    /**
     * Service names are joined with ", ": for example, "A" and a null name give "A, -". A null
     * list shows "-".
     */
    itemView.findViewById<TextView>(R.id.textLayananGenose).text =
        model.layanan?.joinToString { it.layanan ?: "-" } ?: "-"
    /**
     * A null or non-numeric total is shown as formatRupiah(0).
     */
    itemView.findViewById<TextView>(R.id.textTotalGenose).text =
        Tools.formatRupiah(model.total?.toIntOrNull() ?: 0)
    val status = itemView.findViewById<TextView>(R.id.textStatusGenose)
    /**
     * Only exactly "Y" counts as verified and shows green; null, "y" or any other value shows
     * waiting in red.
     */
    status.text = if (model.verif == "Y") "Selesai" else "Menunggu Verifikasi"
    status.setTextColor(
        ContextCompat.getColor(itemView.context, if (model.verif == "Y") R.color.greenText else R.color.red)
    )
})

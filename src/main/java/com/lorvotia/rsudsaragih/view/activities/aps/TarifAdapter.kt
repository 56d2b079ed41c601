package com.lorvotia.rsudsaragih.view.activities.aps

import android.widget.TextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.RowAdapter
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.utils.Tools

/** The chosen examinations with their prices; a tap emits the row and leaves its index in position. */
open class TarifAdapter : RowAdapter<APSSendItem>(R.layout.item_tarif_aps, { itemView, model ->
    itemView.findViewById<TextView>(R.id.textLayananAPS).text = model.layanan ?: "-"
    itemView.findViewById<TextView>(R.id.textHargaAPS).text = Tools.formatRupiah(model.total?.toIntOrNull() ?: 0)
})

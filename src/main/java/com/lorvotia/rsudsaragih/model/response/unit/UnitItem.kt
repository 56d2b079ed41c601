package com.lorvotia.rsudsaragih.model.response.unit

import com.google.gson.annotations.SerializedName

/** A clinic as the server lists it; UnitMapper turns it into Unit. */
data class UnitItem(
    @SerializedName("ID_UNIT")
    val ID_UNIT: String,

    @SerializedName("NAMA_UNIT")
    val NAMAUNIT: String
)

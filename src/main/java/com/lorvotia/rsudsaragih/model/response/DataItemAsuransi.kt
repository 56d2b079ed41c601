/*
 * Gson fills one record from the lowercase JSON keys named in each annotation; every field is a
 * nullable String, so an absent key leaves null.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemAsuransi(
    @SerializedName("nama")
    val nAMA: String? = null,

    @SerializedName("id_instansi_relasi")
    val iDINSTANSIRELASI: String? = null,

    @SerializedName("id_asuransi")
    val iDASURANSI: String? = null,

    @SerializedName("id")
    val iD: String? = null
)

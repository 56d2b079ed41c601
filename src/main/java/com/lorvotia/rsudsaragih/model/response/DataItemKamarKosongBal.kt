/*
 * Same bed fields as DataItemKamarKosong without FOTO, but read from lowercase keys; Gson matches
 * key case exactly, so each class fits only its own casing.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemKamarKosongBal(

    @SerializedName("nama_unit")
    val namaUnit: String? = null,

    @SerializedName("total_bed")
    val totalBed: String? = null,

    @SerializedName("bed_isi")
    val bedIsi: String? = null,

    @SerializedName("id_unit")
    val idUnit: String? = null,

    @SerializedName("bed_kosong")
    val bedKosong: String? = null
)

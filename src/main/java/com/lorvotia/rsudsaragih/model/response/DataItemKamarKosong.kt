/*
 * Gson fills this per-unit bed record from uppercase keys; all fields are nullable Strings, so bed
 * counts must be parsed before arithmetic and may be null.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemKamarKosong(

    @SerializedName("NAMA_UNIT")
    val namaUnit: String? = null,

    @SerializedName("TOTAL_BED")
    val totalBed: String? = null,

    @SerializedName("BED_ISI")
    val bedIsi: String? = null,

    @SerializedName("ID_UNIT")
    val idUnit: String? = null,

    @SerializedName("BED_KOSONG")
    val bedKosong: String? = null,

    @SerializedName("FOTO")
    val FOTO: String? = null
)

package com.lorvotia.rsudsaragih.model.response.aps

import com.google.gson.annotations.SerializedName

/** One billed item of an APS registration: a chosen examination, or the doctor's admin fee. */
data class APSSendItem(
    @SerializedName("layanan")
    val layanan: String? = null,
    @SerializedName("id_induk_tarif")
    val idIndukTarif: String? = null,
    @SerializedName("tarif")
    val tarif: String? = null,
    @SerializedName("jumlah")
    val jumlah: String? = null,
    @SerializedName("total")
    val total: String? = null,
    @SerializedName("id_dokter")
    val idDokter: String? = null,
    @SerializedName("diskon")
    val diskon: String? = null,
    @SerializedName("keterangan")
    val keterangan: String? = null,
    @SerializedName("id_kelas")
    val idKelas: String? = null
)

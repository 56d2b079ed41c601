package com.lorvotia.rsudsaragih.model.response.aps

import com.google.gson.annotations.SerializedName

/** One APS record (examination order) of a patient, with its payment and verification state. */
data class DataGenose(
    @SerializedName("id_genose")
    val idGenose: String? = null,
    @SerializedName("id_visit")
    val idVisit: String? = null,
    @SerializedName("id_billing")
    val idBilling: String? = null,
    @SerializedName("tanggal")
    val tanggal: String? = null,
    @SerializedName("layanan")
    val layanan: List<APSSendItem>? = null,
    @SerializedName("total")
    val total: String? = null,
    @SerializedName("jenis_pembayaran")
    val jenisPembayaran: String? = null,
    @SerializedName("status_pembayaran")
    val statusPembayaran: String? = null,
    @SerializedName("verif")
    val verif: String? = null,
    @SerializedName("foto")
    val foto: String? = null,
    @SerializedName("nama_perusahaan")
    val namaPerusahaan: String? = null,
    @SerializedName("nomor_pegawai")
    val nomorPegawai: String? = null
)

/*
 * Holds one appointment entry from a list response, which Gson fills from JSON by matching each
 * key named in a SerializedName annotation.
 */
package com.lorvotia.rsudsaragih.model.response.list_appointment

import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON keys only by the annotation strings, which mix upper and lower case and must
 * match the server exactly, so Kotlin properties such as estimasi can be renamed freely but an
 * annotation cannot. Every field is a nullable String defaulting to null, so a key that is absent
 * or null leaves null and callers must handle it. Because every parameter has a default, Kotlin
 * also emits a no-argument constructor that Gson can use. Data class equality and copy cover all
 * properties.
 */
data class ListAppointmentItem(

    @SerializedName("ID_APPOINTMENT")
    val idAppointment: String? = null,

    @SerializedName("ESTIMASI_WAKTU_PELAYANAN")
    val estimasi: String? = null,

    @SerializedName("ID_VISIT")
    val idVisit: String? = null,

    @SerializedName("STATUS_PEMBAYARAN")
    val statusPembayaran: String? = null,

    @SerializedName("id_paramedis")
    val idParamedis: String? = null,

    @SerializedName("user_update")
    val userUpdate: String? = null,

    @SerializedName("NAMA_UNIT")
    val namaUnit: String? = null,

    @SerializedName("FLAG_REGISTRASI")
    val flagRegistrasi: String? = null,

    @SerializedName("FLAG_PEMBAYARAN")
    val flagPembayaran: String? = null,

    @SerializedName("TGL_APPOINTMENT")
    val tglAppointment: String? = null,

    @SerializedName("FLAG_BATAL")
    val flagBatal: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("id_asuransi")
    val idAsuransi: String? = null,

    @SerializedName("id_unit")
    val idUnit: String? = null,

    @SerializedName("id_registrasi")
    val idRegistrasi: String? = null,

    @SerializedName("FLAG_SMS")
    val flagSms: String? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null,

    @SerializedName("flag_pasien_baru")
    val flagPasienBaru: String? = null,

    @SerializedName("user_input")
    val userInput: String? = null,

    @SerializedName("id_pasien")
    val idPasien: String? = null,

    @SerializedName("jam_appointment")
    val jamAppointment: String? = null,

    @SerializedName("NAMA_PENGGUNA")
    val namaPengguna: String? = null,

    @SerializedName("ID")
    val id: String? = null,

    @SerializedName("NO_ANTRIAN")
    val noAntrian: String? = null,

    @SerializedName("ID_PENGGUNA")
    val idPengguna: String? = null,

    @SerializedName("NO_APPOINTMENT")
    val noAppointment: String? = null,

    @SerializedName("DOKTER")
    val dokter: String? = null,

    @SerializedName("JADWAL_DOKTER")
    val jadwalDokter: String? = null,

    @SerializedName("ID_BILLING")
    val idBilling: String? = null,

    @SerializedName("NO_RM")
    val noRM: String? = null
)

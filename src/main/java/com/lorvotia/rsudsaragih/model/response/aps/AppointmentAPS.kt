package com.lorvotia.rsudsaragih.model.response.aps

import com.google.gson.annotations.SerializedName

/** An APS registration as it is sent to the server; the payment type is set on the payment screen. */
data class AppointmentAPS(
    @SerializedName("id_unit")
    val idUnit: String? = null,
    @SerializedName("id_dokter")
    val idDokter: String? = null,
    @SerializedName("tanggal")
    val tanggal: String? = null,
    @SerializedName("id_pengguna")
    val idPengguna: String? = null,
    @SerializedName("id_pasien")
    val idPasien: String? = null,
    @SerializedName("nama_pengguna")
    val namaPengguna: String? = null,
    @SerializedName("nama_unit")
    val namaUnit: String? = null,
    @SerializedName("tanggal_lahir")
    val tanggalLahir: String? = null,
    @SerializedName("cara_bayar")
    val caraBayar: String? = null,
    @SerializedName("nama_perusahaan")
    val namaPerusahaan: String? = null,
    @SerializedName("nomor_pegawai")
    val nomorPegawai: String? = null,
    @SerializedName("id_penduduk")
    val idPenduduk: String? = null,
    @SerializedName("id_kelurahan")
    val idKelurahan: String? = null,
    @SerializedName("id_jadwal_dokter")
    val idJadwalDokter: String? = null,
    @SerializedName("no_bpjs")
    val noBpjs: String? = null,
    @SerializedName("layanan")
    val layanan: List<APSSendItem>? = null,
    @SerializedName("jenis")
    val jenis: String? = null,
    @SerializedName("jenis_pembayaran")
    var jenisPembayaran: String? = null,
    @SerializedName("keterangan")
    val keterangan: String? = null,
    @SerializedName("id_asuransi")
    val idAsuransi: String? = null
)

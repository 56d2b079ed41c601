/* The hospital server's stand-in: APS lab tests without a referral. */
package stubserver

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.WeakHashMap

private val apsData = WeakHashMap<HospitalServer, MutableList<MutableMap<String, Any?>>>()

/** The APS records this server keeps, keyed by the JSON names of DataGenose (plus no_rm). */
val HospitalServer.apsRecords: MutableList<MutableMap<String, Any?>> get() = apsData.getOrPut(this) { mutableListOf() }

/**
 * APS (lab tests without a referral): the tariff list, the admin fee of each doctor (the doctors of
 * Visits.kt), and the patients' records ("genose") keyed by the JSON names of DataGenose.
 */
fun HospitalServer.registerAps() {
    val tarif = listOf(
        mapOf("layanan" to "GeNose C19", "id_induk_tarif" to "T01", "total" to "40000", "id_kelas" to "3"),
        mapOf("layanan" to "Rapid Test Antigen", "id_induk_tarif" to "T02", "total" to "95000", "id_kelas" to "3"),
        mapOf("layanan" to "Swab PCR", "id_induk_tarif" to "T03", "total" to "275000", "id_kelas" to "3"),
        mapOf("layanan" to "Darah Lengkap", "id_induk_tarif" to "T04", "total" to "60000", "id_kelas" to "3")
    )
    val records = apsRecords
    val proofs = HashMap<String, ByteArray>()
    fun record(noRm: Any?, tanggal: String, layanan: List<Map<String, Any?>>, bayar: String?, verif: String, extra: Map<String, Any?> = emptyMap()) =
        mutableMapOf<String, Any?>(
            "id_genose" to nextId(), "id_visit" to nextId(), "id_billing" to nextId(), "no_rm" to noRm,
            "tanggal" to tanggal, "layanan" to layanan,
            "total" to layanan.sumOf { (it["total"] as String).toInt() }.toString(),
            "jenis_pembayaran" to bayar, "status_pembayaran" to verif, "verif" to verif, "foto" to null
        ).apply { putAll(extra) }.also { records.add(it) }
    // Each patient known at start has a finished GeNose test paid in cash and an antigen test paid
    // by transfer that waits for its proof.
    users.filter { it["NO_RM"] != null }.forEach {
        record(it["NO_RM"], "05-01-2024", listOf(tarif[0] + ("jumlah" to "1")), "cash", "Y")
        record(it["NO_RM"], "12-02-2024", listOf(tarif[1] + ("jumlah" to "1")), "transfer", "N")
    }

    route("tarifAps") { ok(tarif) }

    route("biayaAdminAps") { call ->
        // A general practitioner's admin fee is 15000, a specialist's (Sp.) 25000.
        val doctor = doctors.firstOrNull { it["ID_DOKTER"] == call["id_dokter"] } ?: return@route fail("Dokter tidak ditemukan")
        val fee = if ("Sp." in doctor["NAMA_DOKTER"].toString()) "25000" else "15000"
        ok(mapOf("layanan" to "Biaya Administrasi", "id_induk_tarif" to "ADM", "tarif" to fee, "jumlah" to "1",
            "total" to fee, "id_dokter" to call["id_dokter"], "diskon" to "", "keterangan" to "", "id_kelas" to "3"))
    }

    // flag "N": the records still waiting for verification, "Y": the verified ones; newest first.
    route("genose") { call ->
        val list = records.filter { it["no_rm"] == call["no_rm"] && it["verif"] == call["flag"] }.reversed()
        if (list.isEmpty()) fail("Data pemeriksaan tidak ditemukan") else ok(list)
    }

    route("simpanAps") { call ->
        @Suppress("UNCHECKED_CAST")
        val data = Gson().fromJson(call["data"], Map::class.java) as Map<String, Any?>
        val layanan = (data["layanan"] as? List<Map<String, Any?>>).orEmpty()
        val tanggal = runCatching {
            SimpleDateFormat("dd-MM-yyyy", Locale.US).format(SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(data["tanggal"] as String)!!)
        }.getOrNull()
        when {
            layanan.isEmpty() -> fail("Pemeriksaan tidak boleh kosong")
            tanggal == null -> fail("Tanggal pemeriksaan tidak valid")
            data["jenis_pembayaran"].toString().isEmpty() -> fail("Cara pembayaran belum dipilih")
            else -> {
                record(data["id_pasien"], tanggal, layanan, data["jenis_pembayaran"] as String, "N",
                    mapOf("nama_perusahaan" to data["nama_perusahaan"]?.toString()?.ifEmpty { null },
                        "nomor_pegawai" to data["nomor_pegawai"]?.toString()?.ifEmpty { null }))
                ok(null, "Pendaftaran APS berhasil, silakan lakukan pembayaran")
            }
        }
    }

    route("uploadBuktiAps") { call ->
        val rec = records.firstOrNull { it["id_genose"] == call["id_test_genose"] } ?: return@route fail("Data pemeriksaan tidak ditemukan")
        val foto = call.files["foto"]?.takeIf { it.isNotEmpty() } ?: return@route fail("Foto bukti bayar kosong")
        proofs[rec["id_genose"] as String] = foto
        rec["foto"] = "uploads/aps/bukti-${rec["id_genose"]}.jpg"
        rec["status_pembayaran"] = "Y"
        ok(null, "Bukti bayar berhasil dikirim, menunggu verifikasi petugas")
    }

    route("verifGenose") { call ->
        records.firstOrNull { it["id_visit"] == call["id_visit"] }?.let { ok(it) } ?: fail("Data pemeriksaan tidak ditemukan")
    }
}

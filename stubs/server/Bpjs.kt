/* The hospital server's stand-in: the endpoints of area G (see HospitalServer.kt). */
package stubserver

import java.time.LocalDate
import java.time.Period

/** A BPJS member's referral, keyed by the JSON names of DataRujukanBpjs. */
private fun referral(noRujukan: String, noKartu: String, nama: String, nik: String, lahir: String, faskes: String,
                     daysAgo: Long, poli: Pair<String, String>, diagnosa: Pair<String, String>, perujuk: Pair<String, String>): Map<String, Any?> {
    val umur = Period.between(LocalDate.parse(lahir), LocalDate.now()).run { "$years tahun, $months bulan, $days hari" }
    fun kodeNama(p: Pair<String, String>) = mapOf("kode" to p.first, "nama" to p.second)
    return mapOf("asalFaskes" to faskes, "rujukan" to mapOf(
        "noKunjungan" to noRujukan, "tglKunjungan" to LocalDate.now().minusDays(daysAgo).toString(),
        "keluhan" to "", "pelayanan" to kodeNama("2" to "Rawat Jalan"), "poliRujukan" to kodeNama(poli),
        "diagnosa" to kodeNama(diagnosa), "provPerujuk" to kodeNama(perujuk),
        "peserta" to mapOf(
            "noKartu" to noKartu, "nama" to nama, "nik" to nik, "tglLahir" to lahir, "sex" to "L",
            "umur" to mapOf("umurSekarang" to umur, "umurSaatPelayanan" to umur),
            "jenisPeserta" to mapOf("kode" to "14", "keterangan" to "PENERIMA BANTUAN IURAN (PBI) APBN"),
            "hakKelas" to mapOf("kode" to "3", "keterangan" to "KELAS III"),
            "informasi" to mapOf("dinsos" to null, "noSKTM" to null, "prolanisPRB" to null)
        )
    ))
}

/** The BPJS referrals the server knows: one from a first-level faskes, one from a second-level one. */
internal val bpjsReferrals = listOf(
    referral("0112R0010424B000123", "0001234567890", "BUDI SANTOSO", "3201010101850001", "1985-01-01", "1", 3,
        "INT" to "PENYAKIT DALAM", "K29.7" to "Gastritis", "0112R001" to "PUSKESMAS SARAGIH"),
    referral("1002R0020424B000045", "0001234567891", "SITI AMINAH", "3201014202900002", "1990-02-02", "2", 10,
        "SAR" to "SARAF", "G43.9" to "Migraine", "1002R002" to "RS PRATAMA MEDIKA")
)

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.rujukan() = this["rujukan"] as Map<String, Any?>

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.peserta() = rujukan()["peserta"] as Map<String, Any?>

fun HospitalServer.registerBpjs() {
    // The referral of this card with this number from this faskes level, with the card's patients.
    route("cariRujukanBpjs") { call ->
        val found = bpjsReferrals.firstOrNull {
            it.peserta()["noKartu"] == call["bpjs"] && it.rujukan()["noKunjungan"] == call["rujukan"] && it["asalFaskes"] == call["faskes"]
        } ?: return@route fail("Data rujukan tidak ditemukan, periksa nomor BPJS, nomor rujukan dan faskes")
        ok(listOf(mapOf("dataRujukanBpjs" to listOf(found), "dataPasien" to users.filter { it["NO_BPJS"] == call["bpjs"] })))
    }
}

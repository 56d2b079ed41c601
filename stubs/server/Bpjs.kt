/* The hospital server's stand-in: the endpoints of area G (see HospitalServer.kt). */
package stubserver

import java.time.LocalDate
import java.time.Period

/**
 * A referral (DataRujukanBpjs's names) for a BPJS member of Profile.kt's bpjsMembers, with the
 * member's age today, from a faskes of level 1 or 2, dated some days ago.
 */
private fun referral(noRujukan: String, noKartu: String, faskes: String, daysAgo: Long,
                     poli: Pair<String, String>, diagnosa: Pair<String, String>, perujuk: Pair<String, String>): Map<String, Any?> {
    val member = bpjsMembers.getValue(noKartu)
    val umur = Period.between(LocalDate.parse(member["tglLahir"] as String), LocalDate.now()).run { "$years tahun, $months bulan, $days hari" }
    fun kodeNama(p: Pair<String, String>) = mapOf("kode" to p.first, "nama" to p.second)
    return mapOf("asalFaskes" to faskes, "rujukan" to mapOf(
        "noKunjungan" to noRujukan, "tglKunjungan" to LocalDate.now().minusDays(daysAgo).toString(),
        "pelayanan" to kodeNama("2" to "Rawat Jalan"), "poliRujukan" to kodeNama(poli),
        "diagnosa" to kodeNama(diagnosa), "provPerujuk" to kodeNama(perujuk),
        "peserta" to member + ("umur" to mapOf("umurSekarang" to umur))
    ))
}

/** The BPJS referrals the server knows. */
internal val bpjsReferrals = listOf(
    referral("0112R0010424B000123", "0001234567890", "1", 3, "INT" to "PENYAKIT DALAM", "K29.7" to "Gastritis", "0101" to "PUSKESMAS SEI AGUL"),
    referral("1002R0020424B000045", "0001234567891", "2", 10, "SAR" to "SARAF", "G43.9" to "Migrain", "1002R002" to "RS PRATAMA MEDIKA")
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

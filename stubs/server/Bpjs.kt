/* The hospital server's stand-in: visits from a BPJS referral. */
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

private const val NOT_FOUND = "Data rujukan tidak ditemukan, periksa nomor BPJS, nomor rujukan dan faskes"

private fun referralOf(noKartu: String, noRujukan: String, faskes: String) = bpjsReferrals.firstOrNull {
    it.peserta()["noKartu"] == noKartu && it.rujukan()["noKunjungan"] == noRujukan && it["asalFaskes"] == faskes
}

fun HospitalServer.registerBpjs() {
    // The referral of this card with this number from this faskes level, with the card's patients.
    route("cariRujukanBpjs") { call ->
        val found = referralOf(call["bpjs"], call["rujukan"], call["faskes"]) ?: return@route fail(NOT_FOUND)
        ok(listOf(mapOf("dataRujukanBpjs" to listOf(found), "dataPasien" to users.filter { it["NO_BPJS"] == call["bpjs"] })))
    }

    // A visit from a referral, with a doctor of the clinic who takes BPJS, on a date from today on:
    // recorded with Visits.kt's visits, taking the clinic's next queue number.
    route("kunjunganBpjs") { call ->
        val date = parseDate(call["tgl_appointment"])
        val user = users.firstOrNull { it["ID"] == call["id_pengguna"] }
        val unit = units.firstOrNull { it["ID_UNIT"] == call["id_unit"] }
        val doctor = doctors.firstOrNull { it["ID_DOKTER"] == call["id_dokter"] && it["ID_UNIT"] == call["id_unit"] && it["BPJS"] == "Y" }
        when {
            referralOf(call["no_bpjs"], call["no_kunjungan"], call["faskes"]) == null -> fail(NOT_FOUND)
            user == null -> fail("Pengguna tidak ditemukan")
            unit == null || doctor == null -> fail("Dokter tidak melayani pasien BPJS di klinik tersebut")
            date == null || date.before(today()) -> fail("Tanggal kunjungan tidak valid")
            else -> {
                val visit = addVisit(user, unit, doctor, dateFormat.format(date), mapOf("id_asuransi" to "2001", "NO_BPJS" to call["no_bpjs"],
                    "NO_RUJUKAN" to call["no_kunjungan"], "TGL_RUJUKAN" to call["tgl_rujukan"], "FASKES" to call["faskes"]))
                ok(visit, "Pendaftaran kunjungan BPJS berhasil, nomor antrian Anda ${visit["NO_ANTRIAN"]} di ${unit["NAMA_UNIT"]} tanggal ${visit["TGL_APPOINTMENT"]}")
            }
        }
    }
}

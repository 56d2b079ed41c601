/* The hospital server's stand-in: news, facilities, free beds, live queue and doctors' schedule. */
package stubserver

import java.util.Date
import java.util.WeakHashMap

private class InfoData(
    val news: MutableList<MutableMap<String, Any?>>,
    val facilities: MutableList<MutableMap<String, Any?>>,
    val beds: MutableList<MutableMap<String, Any?>>
)

private val infoData = WeakHashMap<HospitalServer, InfoData>()

private val HospitalServer.info: InfoData
    get() = infoData.getOrPut(this) {
        InfoData(
            mutableListOf(
                mutableMapOf("JUDUL" to "Jam Besuk Pasien Rawat Inap", "BERITA" to "<p>Jam besuk pasien rawat inap pukul <b>11.00-13.00</b> dan <b>17.00-19.00</b>.</p>", "FOTO" to "images/berita/besuk.jpg", "CREATED_AT" to "2024-05-02 08:30:00"),
                mutableMapOf("JUDUL" to "Vaksinasi Anak Gratis", "BERITA" to "<p>Vaksinasi anak gratis setiap Sabtu di Poli Anak.</p>", "FOTO" to "images/berita/vaksin.jpg", "CREATED_AT" to "2024-04-20 09:00:00"),
                mutableMapOf("JUDUL" to "Pendaftaran Online", "BERITA" to "<p>Daftar kunjungan poliklinik dari aplikasi ini, tanpa antre di loket.</p>", "FOTO" to "images/berita/daftar.jpg", "CREATED_AT" to "2024-03-11 10:15:00"),
                mutableMapOf("JUDUL" to "Donor Darah", "BERITA" to "<p>Donor darah bersama PMI di aula rumah sakit.</p>", "FOTO" to "images/berita/donor.jpg", "CREATED_AT" to "2024-02-14 07:45:00")
            ),
            mutableListOf(
                mutableMapOf("NAMA_FASILITAS" to "IGD 24 Jam", "KETERANGAN" to "<p>Instalasi Gawat Darurat buka 24 jam dengan dokter jaga.</p>", "FOTO" to "images/fasilitas/igd.jpg"),
                mutableMapOf("NAMA_FASILITAS" to "Laboratorium", "KETERANGAN" to "<p>Pemeriksaan darah, urine dan GeNose.</p>", "FOTO" to "images/fasilitas/lab.jpg"),
                mutableMapOf("NAMA_FASILITAS" to "Radiologi", "KETERANGAN" to "<p>Rontgen, USG dan CT Scan.</p>", "FOTO" to "images/fasilitas/radiologi.jpg")
            ),
            mutableListOf(
                bed("RI01", "Ruang Mawar (VIP)", 10, 7),
                bed("RI02", "Ruang Melati (Kelas I)", 12, 12),
                bed("RI03", "Ruang Anggrek (Kelas III)", 24, 15)
            )
        )
    }

private fun bed(id: String, unit: String, total: Int, isi: Int) = mutableMapOf<String, Any?>(
    "ID_UNIT" to id, "NAMA_UNIT" to unit, "TOTAL_BED" to "$total", "BED_ISI" to "$isi", "BED_KOSONG" to "${total - isi}", "FOTO" to null
)

/** The news this server keeps (JSON names of NewsItem), newest first when served. */
internal val HospitalServer.news get() = info.news

/** The facilities (JSON names of DataItemFasilitas). */
internal val HospitalServer.facilities get() = info.facilities

/** Beds per inpatient unit (JSON names of DataItemKamarKosong; counts as text, BED_KOSONG free). */
internal val HospitalServer.beds get() = info.beds

/** Today's visits not cancelled (Visits.kt's appointments). */
private fun HospitalServer.todaysVisits(): List<Map<String, Any?>> {
    val today = dateFormat.format(Date())
    return appointments.filter { it["TGL_APPOINTMENT"] == today && it["FLAG_BATAL"] != "Y" }
}

private fun HospitalServer.unitName(doctor: Map<String, Any?>) = units.firstOrNull { it["ID_UNIT"] == doctor["ID_UNIT"] }?.get("NAMA_UNIT")

/**
 * News, facilities, free beds, and from Visits.kt's doctors and visits: the live queue (today's
 * doctors; the current number is the last one the desk staff registered, FLAG_REGISTRASI "Y"),
 * today's lowest and highest numbers, and the doctors' schedule.
 */
fun HospitalServer.registerInfo() {
    val byDate = compareByDescending<Map<String, Any?>> { it["CREATED_AT"] as String }
    route("news") { if (news.isEmpty()) fail("Berita tidak ditemukan") else ok(news.sortedWith(byDate)) }
    route("newsHome") { if (news.isEmpty()) fail("Berita tidak ditemukan") else ok(news.sortedWith(byDate).take(3)) }
    route("fasilitas") { if (facilities.isEmpty()) fail("Fasilitas tidak ditemukan") else ok(facilities) }
    route("kamarKosong") { ok(beds) }

    route("notifantrian") {
        val today = dayName(Date())
        val visits = todaysVisits()
        ok(doctors.filter { today in (it["HARI"] as List<*>) }.map { doctor ->
            val own = visits.filter { it["id_paramedis"] == doctor["ID_DOKTER"] }
            mapOf(
                "dokter" to doctor["NAMA_DOKTER"], "unit" to unitName(doctor),
                "antrian_sekarang" to own.filter { it["FLAG_REGISTRASI"] == "Y" }.maxOfOrNull { it["NO_ANTRIAN"].toString().toInt() }?.toString(),
                "jumlah_antrian" to own.size.toString()
            )
        })
    }
    route("liveantrian2") {
        val numbers = todaysVisits().map { it["NO_ANTRIAN"].toString().toInt() }
        if (numbers.isEmpty()) fail("Belum ada antrian hari ini")
        else ok(listOf(mapOf("antrian_min" to numbers.minOrNull().toString(), "antrian_max" to numbers.maxOrNull().toString())))
    }
    route("jadwalDokter") {
        ok(doctors.map { doctor ->
            val days = doctor["HARI"] as List<*>
            mapOf("NAMA_DOKTER" to doctor["NAMA_DOKTER"], "NAMA_UNIT" to unitName(doctor),
                "HARI" to if (days.size == 7) "Setiap hari" else days.joinToString(", "), "JAM" to doctor["JAM"])
        })
    }
}

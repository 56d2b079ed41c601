/*
 * The hospital server's stand-in: visits, the order tab and the history. Clinics, their
 * doctors and practice days, insurers, the visits (appointments) with each clinic's queue numbers
 * per date, cancelling, the visits of the session's account in process and done, the account's
 * users, and the notices shown on the visit screens (the neurology clinic's banner per patient).
 */
package stubserver

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

private class VisitData {
    val units = mutableListOf<MutableMap<String, Any?>>(
        mutableMapOf("ID_UNIT" to "U01", "NAMA_UNIT" to "Poli Umum"),
        mutableMapOf("ID_UNIT" to "U02", "NAMA_UNIT" to "Poli Anak"),
        mutableMapOf("ID_UNIT" to "U03", "NAMA_UNIT" to "Poli Syaraf"),
        mutableMapOf("ID_UNIT" to "U04", "NAMA_UNIT" to "Poli Penyakit Dalam")
    )
    private val everyDay = HARI.toList()
    val doctors = mutableListOf<MutableMap<String, Any?>>(
        doctor("D01", "dr. Andi Siregar", "U01", everyDay, "08:00", "Y"),
        doctor("D02", "dr. Maria Simanjuntak", "U01", listOf("Senin", "Rabu", "Jumat"), "13:00", "N"),
        doctor("D03", "dr. Rudi Lubis, Sp.A", "U02", listOf("Senin", "Selasa", "Kamis", "Sabtu"), "09:00", "Y"),
        doctor("D04", "dr. Hendra Ginting, Sp.S", "U03", everyDay, "08:30", "Y"),
        doctor("D05", "dr. Lina Tarigan, Sp.PD", "U04", listOf("Selasa", "Kamis"), "10:00", "Y")
    )
    val insurers = mutableListOf<MutableMap<String, Any?>>(
        mutableMapOf("id" to "2001", "nama" to "BPJS Kesehatan", "id_asuransi" to "2001", "id_instansi_relasi" to "1"),
        mutableMapOf("id" to "2002", "nama" to "Mandiri Inhealth", "id_asuransi" to "2002", "id_instansi_relasi" to "2"),
        mutableMapOf("id" to "2003", "nama" to "Prudential", "id_asuransi" to "2003", "id_instansi_relasi" to "3")
    )
    val appointments = mutableListOf<MutableMap<String, Any?>>()
    val syarafBanners = HashMap<String, MutableMap<String, Any?>>()
    val notices = mutableMapOf(
        "appointment" to "Pendaftaran kunjungan online ditutup pukul 14.00 WIB",
        "klinikAnak" to "Jika ada keluhan demam dan ISPA silahkan ke Poliklinik Khusus"
    )
}

/** Day names as Calendar.DAY_OF_WEEK counts them (1 = Minggu). */
private val HARI = arrayOf("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu")

private fun doctor(id: String, nama: String, unit: String, hari: List<String>, jam: String, bpjs: String) =
    mutableMapOf<String, Any?>("ID_DOKTER" to id, "NAMA_DOKTER" to nama, "ID_UNIT" to unit, "HARI" to hari, "JAM" to jam, "BPJS" to bpjs)

private val visitData = WeakHashMap<HospitalServer, VisitData>()
private val HospitalServer.visits: VisitData get() = visitData.getOrPut(this) { VisitData() }

/** Clinics (UnitItem's names ID_UNIT, NAMA_UNIT); "Poli Syaraf" is the neurology clinic. */
internal val HospitalServer.units get() = visits.units

/** Doctors: ID_DOKTER, NAMA_DOKTER, ID_UNIT, HARI (practice days, names of [HARI]), JAM (start), BPJS "Y"/"N". */
internal val HospitalServer.doctors get() = visits.doctors

/** Insurers (DataItemAsuransi's names). */
internal val HospitalServer.insurers get() = visits.insurers

/** Visits, keyed by ListAppointmentItem's JSON names (TGL_APPOINTMENT "dd-MMM-yyyy", FLAG_BATAL "Y"/"N"). */
internal val HospitalServer.appointments get() = visits.appointments

/** The neurology clinic's banner by patient RM number: message, url, text. */
internal val HospitalServer.syarafBanners get() = visits.syarafBanners

internal val dateFormat get() = SimpleDateFormat("dd-MMM-yyyy", Locale.US).apply { isLenient = false }

internal fun parseDate(text: String?): Date? = try {
    dateFormat.parse(text ?: "")
} catch (e: ParseException) {
    null
}

internal fun today(): Date = dateFormat.parse(dateFormat.format(Date()))!!

internal fun dayName(date: Date): String = HARI[Calendar.getInstance().apply { time = date }.get(Calendar.DAY_OF_WEEK) - 1]

/** The next queue number of a clinic on a date (cancelled visits keep their numbers). */
internal fun HospitalServer.nextQueue(idUnit: String, tanggal: String): Int =
    (appointments.filter { it["id_unit"] == idUnit && it["TGL_APPOINTMENT"] == tanggal }
        .maxOfOrNull { it["NO_ANTRIAN"].toString().toInt() } ?: 0) + 1

/** The users of the account a user belongs to: its master first, then the users the master added. */
internal fun HospitalServer.accountUsers(id: String?): List<MutableMap<String, Any?>> {
    val user = users.firstOrNull { it["ID"] == id } ?: return emptyList()
    return users.filter { accountOf(it) == accountOf(user) }.sortedBy { it["STATUS_USER"] != "master" }
}

/** Records a visit: the clinic's next number on that date, served from the doctor's start, 15 min each. */
internal fun HospitalServer.addVisit(user: Map<String, Any?>, unit: Map<String, Any?>, doctor: Map<String, Any?>, tanggal: String, extra: Map<String, Any?>): MutableMap<String, Any?> {
    val no = nextQueue(unit["ID_UNIT"] as String, tanggal)
    val (h, m) = (doctor["JAM"] as String).split(":").map { it.toInt() }
    val minutes = h * 60 + m + (no - 1) * 15
    val id = nextId()
    val visit = mutableMapOf<String, Any?>(
        "ID" to id, "ID_APPOINTMENT" to id, "NO_APPOINTMENT" to "APP${tanggal.replace("-", "").uppercase()}$id",
        "ID_PENGGUNA" to user["ID"], "NAMA_PENGGUNA" to user["NAMA"], "id_pasien" to user["NO_RM"], "NO_RM" to user["NO_RM"],
        "id_unit" to unit["ID_UNIT"], "NAMA_UNIT" to unit["NAMA_UNIT"], "id_paramedis" to doctor["ID_DOKTER"],
        "DOKTER" to doctor["NAMA_DOKTER"], "JADWAL_DOKTER" to "${dayName(parseDate(tanggal)!!)} ${doctor["JAM"]}",
        "TGL_APPOINTMENT" to tanggal, "NO_ANTRIAN" to "$no", "ESTIMASI_WAKTU_PELAYANAN" to "%02d:%02d".format(minutes / 60, minutes % 60),
        "FLAG_BATAL" to "N", "ID_VISIT" to "V$id", "created_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    )
    visit.putAll(extra)
    appointments.add(visit)
    return visit
}

fun HospitalServer.registerVisits() {
    // Budi Santoso (RM 000123) has a finished visit and a cancelled one, and the neurology
    // clinic's banner asks him to register for its screening.
    users.firstOrNull { it["NO_RM"] == "000123" }?.let { budi ->
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time
        addVisit(budi, units[0], doctors[0], dateFormat.format(lastMonth), emptyMap())
        addVisit(budi, units[3], doctors[4], dateFormat.format(Date(lastMonth.time - 7 * 86_400_000L)), mapOf("FLAG_BATAL" to "Y"))
        syarafBanners["000123"] = mutableMapOf(
            "message" to "Pasien poli syaraf dengan riwayat stroke dianjurkan mengikuti skrining. Daftar sekarang?",
            "url" to "https://skrining.rsudsaragih.example/daftar?rm=", "text" to "000123"
        )
    }

    route("unit") { ok(units) }

    route("asuransi") { ok(insurers) }

    // The doctors of a clinic who practise on the date's weekday (BPJS patients: those who take BPJS).
    route("dokterUnit") { call ->
        val date = parseDate(call["tanggal"]) ?: return@route fail("Tanggal tidak valid")
        val list = doctors.filter {
            it["ID_UNIT"] == call["id_unit"] && dayName(date) in (it["HARI"] as List<*>) && (call["pasien_bpjs"] != "Y" || it["BPJS"] == "Y")
        }.map {
            mapOf("ID_DOKTER" to it["ID_DOKTER"], "NAMA_DOKTER" to it["NAMA_DOKTER"], "ID_JADWAL_DOKTER" to "${it["ID_DOKTER"]}-${dayName(date)}")
        }
        if (list.isEmpty()) fail("Tidak ada jadwal dokter pada tanggal tersebut") else ok(list)
    }

    route("simpanAppointment") { call ->
        val user = users.firstOrNull { it["ID"] == call["id_pengguna"] } ?: return@route fail("Pengguna tidak ditemukan")
        val unit = units.firstOrNull { it["ID_UNIT"] == call["id_unit"] } ?: return@route fail("Klinik tidak ditemukan")
        val date = parseDate(call["tgl_appointment"])
        val doctor = doctors.firstOrNull { it["ID_DOKTER"] == call["id_paramedis"] && it["ID_UNIT"] == unit["ID_UNIT"] }
        val tanggal = date?.let { dateFormat.format(it) } ?: ""
        when {
            date == null || date.before(today()) -> fail("Tanggal kunjungan tidak valid")
            doctor == null || dayName(date) !in (doctor["HARI"] as List<*>) -> fail("Dokter tidak praktik pada tanggal tersebut")
            call["cara_bayar"] == "1" && (insurers.none { it["id"] == call["id_asuransi"] } || call["no_bpjs_appointment"].isEmpty()) ->
                fail("Data asuransi tidak lengkap")
            appointments.any { it["ID_PENGGUNA"] == user["ID"] && it["id_unit"] == unit["ID_UNIT"] && it["TGL_APPOINTMENT"] == tanggal && it["FLAG_BATAL"] == "N" } ->
                fail("${user["NAMA"]} sudah terdaftar di ${unit["NAMA_UNIT"]} pada tanggal $tanggal")
            else -> {
                val extra = if (call["cara_bayar"] == "1") mapOf("id_asuransi" to call["id_asuransi"], "NO_BPJS" to call["no_bpjs_appointment"]) else emptyMap()
                val visit = addVisit(user, unit, doctor, tanggal, extra + ("user_input" to caller(call)?.get("ID")) + ("id_pasien" to call["id_pasien"]))
                ok(visit, "Pendaftaran berhasil, nomor antrian Anda ${visit["NO_ANTRIAN"]} di ${unit["NAMA_UNIT"]} tanggal $tanggal")
            }
        }
    }

    route("batalAppointment") { call ->
        val visit = appointments.firstOrNull { it["ID_APPOINTMENT"] == call["id_appointment"] }
        when {
            visit == null -> fail("Data kunjungan tidak ditemukan")
            visit["FLAG_BATAL"] == "Y" -> fail("Kunjungan sudah dibatalkan")
            else -> {
                visit["FLAG_BATAL"] = "Y"
                visit["alasan"] = call["alasan"]
                ok(null, "Kunjungan berhasil dibatalkan")
            }
        }
    }

    // Visits of the session's account: coming and not cancelled, or past and cancelled ones.
    fun history(call: Call, done: Boolean): Reply {
        val me = caller(call) ?: return fail("Sesi Anda telah berakhir, silahkan masuk kembali")
        val ids = accountUsers(me["ID"] as String).map { it["ID"] }
        return ok(appointments.filter {
            it["ID_PENGGUNA"] in ids && (it["FLAG_BATAL"] == "Y" || parseDate(it["TGL_APPOINTMENT"] as String)!!.before(today())) == done
        }.sortedBy { parseDate(it["TGL_APPOINTMENT"] as String) }.let { if (done) it.reversed() else it })
    }
    route("historyProccess") { history(it, false) }
    route("historyDone") { history(it, true) }

    route("listPengguna") { call ->
        val list = accountUsers(call["id"])
        if (list.isEmpty()) fail("Data pengguna tidak ditemukan") else ok(list)
    }

    route("notifikasiAppointment") { ok(visits.notices["appointment"]) }
    route("notifikasiKlinikAnak") { ok(visits.notices["klinikAnak"]) }

    route("notifikasiBannerPoliSyaraf") { call ->
        val banner = syarafBanners[call["no_rm"]] ?: return@route fail("Tidak ada pemberitahuan untuk ${call["nama_pasien"]}")
        ok(listOf(mapOf("url" to banner["url"], "text" to banner["text"])), banner["message"] as String)
    }
}

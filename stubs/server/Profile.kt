/*
 * The hospital server's stand-in: the profile tab and the account's users. Master data
 * (ids as the patient registry of Accounts.kt uses them), the profile's save, the account's added
 * users ("slave", PARENT_USER = the account's master), logout, and the BPJS members' check.
 */
package stubserver

private fun master(vararg names: String) = names.mapIndexed { i, n -> mapOf("ID" to "${i + 1}", "NAMA" to n) }

private val pekerjaan = master("Pegawai Negeri Sipil", "Pegawai Swasta", "Wiraswasta", "Petani", "Pelajar/Mahasiswa", "Tidak Bekerja")
private val pendidikan = master("SD", "SMP", "D3", "SMA", "S1", "S2")
private val agama = master("Islam", "Kristen", "Katolik", "Hindu", "Buddha", "Konghucu")
private val provinsi = master("Sumatera Utara", "Aceh", "Riau")
private val sukuRas = master("Batak", "Melayu", "Jawa", "Minang", "Tionghoa").map { mapOf("ID" to it["ID"], "NAMA_SUKU" to it["NAMA"]) }
private val kelurahan = listOf(
    mapOf("ID" to "1", "NAMA" to "Sei Sikambing", "KODE" to "20122", "ID_KECAMATAN" to "1"),
    mapOf("ID" to "2", "NAMA" to "Petisah Tengah", "KODE" to "20112", "ID_KECAMATAN" to "2"),
    mapOf("ID" to "3", "NAMA" to "Sei Agul", "KODE" to "20117", "ID_KECAMATAN" to "3"),
    mapOf("ID" to "4", "NAMA" to "Pasar Merah Barat", "KODE" to "20217", "ID_KECAMATAN" to "4"),
)

private fun bpjsMember(no: String, nama: String, nik: String, lahir: String, sex: String, status: String, kode: String) = mapOf(
    "noKartu" to no, "nama" to nama, "nik" to nik, "tglLahir" to lahir, "sex" to sex,
    "statusPeserta" to mapOf("kode" to kode, "keterangan" to status),
    "jenisPeserta" to mapOf("kode" to "1", "keterangan" to "PBI (APBN)"),
    "hakKelas" to mapOf("kode" to "3", "keterangan" to "KELAS III"),
    "provUmum" to mapOf("kdProvider" to "0101", "nmProvider" to "Puskesmas Sei Agul"),
)

/** The BPJS members the hospital's bridge knows, by card number (DataPeserta's names). */
internal val bpjsMembers = listOf(
    bpjsMember("0001234567891", "Rina Hutapea", "1271014505880002", "1988-05-05", "P", "AKTIF", "0"),
    bpjsMember("0001234567890", "Budi Santoso", "1271010503900001", "1990-03-05", "L", "AKTIF", "0"),
    bpjsMember("0001234567893", "Dodi Nasution", "1271012709600003", "1960-09-27", "L", "TIDAK AKTIF KARENA PREMI", "6"),
).associateBy { it["noKartu"] as String }

/** The account's master of a user: its PARENT_USER when it is an added ("slave") user. */
internal fun accountOf(user: Map<String, Any?>): String =
    if (user["STATUS_USER"] == "slave") user["PARENT_USER"].toString() else user["ID"].toString()

/** Writes the form's fields (no_ktp → NO_KTP ...) and the names of the chosen master data. */
private fun MutableMap<String, Any?>.fill(call: Call) {
    call.params.filterKeys { it != "id" && it != "status_user" && it != "parent_user" }.forEach { (k, v) -> this[k.uppercase()] = v }
    if (call["no_telp"].isNotEmpty() && !call["no_telp"].startsWith("0")) this["NO_TELP"] = "0" + call["no_telp"]
    fun name(list: List<Map<String, Any?>>, id: String, key: String = "NAMA") = list.firstOrNull { it["ID"] == id }?.get(key)
    this["NAMA_AGAMA"] = name(agama, call["id_agama"])
    this["NAMA_PEKERJAAN"] = name(pekerjaan, call["id_pekerjaan"])
    this["NAMA_PENDIDIKAN"] = name(pendidikan, call["id_pendidikan"])
    this["NAMA_SUKU"] = name(sukuRas, call["id_suku"], "NAMA_SUKU")
    this["NAMA_KELURAHAN"] = name(kelurahan, call["id_kelurahan"])
    this["NAMA_PROVINSI"] = name(provinsi, call["id_provinsi"])
    this["FLAG_LENGKAP"] = "Y"
}

/** Adds a patient as an added user of the caller's account. */
private fun HospitalServer.addUser(call: Call, noRm: String): Reply {
    val caller = caller(call) ?: return fail("Sesi Anda telah berakhir, silahkan login kembali")
    val account = accountOf(caller)
    val members = accountUsers(account)
    if (members.any { it["NO_RM"] == noRm }) return fail("Pasien dengan Nomor RM $noRm sudah terdaftar di akun ini")
    if (call["no_ktp"].isNotEmpty() && members.any { it["NO_KTP"] == call["no_ktp"] })
        return fail("NIK ${call["no_ktp"]} sudah terdaftar di akun ini")
    val user = mutableMapOf<String, Any?>("ID" to nextId())
    user.fill(call)
    user += mapOf("NO_RM" to noRm, "STATUS_USER" to "slave", "PARENT_USER" to account)
    users += user
    return ok(user, "Pengguna ${user["NAMA"]} berhasil ditambahkan")
}

fun HospitalServer.registerProfile() {
    route("pekerjaan") { ok(pekerjaan) }
    route("pendidikan") { ok(pendidikan) }
    route("agama") { ok(agama) }
    route("provinsi") { ok(provinsi) }
    route("sukuras") { ok(sukuRas) }
    route("kelurahan") { call ->
        val found = kelurahan.filter { (it["NAMA"] as String).contains(call["nama"].trim(), ignoreCase = true) }
        if (found.isEmpty()) fail("Kelurahan ${call["nama"]} tidak ditemukan") else ok(found)
    }

    route("updateProfile") { call ->
        val caller = caller(call) ?: return@route fail("Sesi Anda telah berakhir, silahkan login kembali")
        val user = users.firstOrNull { it["ID"] == call["id"] && accountOf(it) == accountOf(caller) }
            ?: return@route fail("Data pengguna tidak ditemukan")
        user.fill(call)
        ok(user, "Data berhasil disimpan")
    }

    route("tambahPasienBaru") { call -> addUser(call, "9%07d".format(nextId().toInt())) }

    route("tambahPengguna") { call ->
        if (call["no_rm"].isEmpty()) fail("Nomor RM tidak boleh kosong") else addUser(call, call["no_rm"])
    }

    route("hapusPengguna") { call ->
        val caller = caller(call) ?: return@route fail("Sesi Anda telah berakhir, silahkan login kembali")
        val user = users.firstOrNull { it["ID"] == call["id"] && it["STATUS_USER"] == "slave" && accountOf(it) == accountOf(caller) }
            ?: return@route fail("Pengguna tidak dapat dihapus")
        users.remove(user)
        ok(null, "Data ${user["NAMA"]} berhasil dihapus")
    }

    route("logout") { call ->
        if (tokens.remove(call.token) == null) fail("Sesi tidak ditemukan") else ok(null, "Berhasil logout")
    }

    route("cekBpjs") { call ->
        val member = bpjsMembers[call["no_bpjs"]]
        if (member == null) fail("Nomor kartu ${call["no_bpjs"]} tidak terdaftar di BPJS Kesehatan")
        else ok(mapOf("peserta" to member), "Peserta ditemukan: ${(member["statusPeserta"] as Map<*, *>)["keterangan"]}")
    }
}

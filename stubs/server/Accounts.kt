/*
 * The hospital server's stand-in: login, registration and passwords. The hospital's
 * patient registry (the PasienItem fields), accounts (users with a password, STATUS_USER "master"),
 * login with a token, old-patient lookup, registration of old and new patients, reset and change
 * of password.
 */
package stubserver

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.UUID

private val random = Random()

private fun newPassword() = (100000 + random.nextInt(900000)).toString()

/** Birth dates as the app writes them ("05-Mar-1990", "5-Mar-1970"). */
private fun sameDate(a: Any?, b: String): Boolean = try {
    val format = SimpleDateFormat("d-MMM-yyyy", Locale.US)
    format.parse(a.toString()) == format.parse(b)
} catch (e: ParseException) {
    false
}

/** Registry names that differ from the account's (Login) names. */
private val loginKeys = mapOf(
    "NOTELP" to "NO_TELP", "NORM" to "NO_RM", "NOKTP" to "NO_KTP", "ALAMATJALAN" to "ALAMAT_JALAN",
    "TANGGALLAHIR" to "TANGGAL_LAHIR", "STATUSPERNIKAHAN" to "STATUS_PERNIKAHAN", "IDAGAMA" to "ID_AGAMA",
    "NOBPJS" to "NO_BPJS", "IDPENDUDUK" to "ID_PENDUDUK", "ID_PENDIDIKAN_TERAKHIR" to "ID_PENDIDIKAN"
)

/** Opens a master account for a patient of the registry. */
private fun HospitalServer.openAccount(patient: Map<String, Any?>, flagLengkap: String, password: String): MutableMap<String, Any?> {
    val user = mutableMapOf<String, Any?>()
    patient.forEach { (key, value) -> user[loginKeys[key] ?: key] = value }
    user["ID"] = nextId()
    user["STATUS_USER"] = "master"
    user["FLAG_LENGKAP"] = flagLengkap
    users.add(user)
    passwords[user["ID"] as String] = password
    return user
}

/** Opens an account with a new password, which the reply tells. */
private fun HospitalServer.register(patient: Map<String, Any?>, flagLengkap: String): Reply {
    val password = newPassword()
    openAccount(patient, flagLengkap, password)
    val message = "Pendaftaran berhasil, kata sandi Anda: $password"
    return ok(mapOf("password" to password, "message" to message), message)
}

/** The account (a user with a password) with this RM number, or else this phone number. */
private fun HospitalServer.account(noRm: String, noTelp: String) = users.firstOrNull {
    passwords.containsKey(it["ID"]) && if (noRm.isNotEmpty()) it["NO_RM"] == noRm else it["NO_TELP"] == noTelp
}

fun HospitalServer.registerAccounts() {
    val registry = mutableListOf<MutableMap<String, Any?>>(
        mutableMapOf(
            "NORM" to "000123", "NAMA" to "Budi Santoso", "NOTELP" to "081234567890", "NOKTP" to "1271010503900001",
            "SEX" to "L", "ALAMATJALAN" to "Jl. Merdeka No. 10", "TANGGALLAHIR" to "05-Mar-1990",
            "STATUSPERNIKAHAN" to "Menikah", "IDAGAMA" to "1", "NAMA_AGAMA" to "Islam", "IDPENDUDUK" to "P000123",
            "ID_PENDIDIKAN_TERAKHIR" to "5", "NAMA_PENDIDIKAN" to "S1", "ID_SUKU" to "1", "NAMA_SUKU" to "Batak",
            "ID_KELURAHAN" to "1", "NAMA_KELURAHAN" to "Sei Sikambing", "ID_PEKERJAAN" to "2",
            "NAMA_PEKERJAAN" to "Pegawai Swasta", "NOBPJS" to "0001234567890"
        ),
        mutableMapOf(
            "NORM" to "000456", "NAMA" to "Siti Aminah", "NOTELP" to "082198765432", "NOKTP" to "1271015708850002",
            "SEX" to "P", "ALAMATJALAN" to "Jl. Sisingamangaraja No. 5", "TANGGALLAHIR" to "17-Aug-1985",
            "STATUSPERNIKAHAN" to "Menikah", "IDAGAMA" to "1", "NAMA_AGAMA" to "Islam", "IDPENDUDUK" to "P000456",
            "ID_PENDIDIKAN_TERAKHIR" to "4", "NAMA_PENDIDIKAN" to "SMA", "ID_SUKU" to "2", "NAMA_SUKU" to "Melayu",
            "ID_KELURAHAN" to "2", "NAMA_KELURAHAN" to "Petisah Tengah", "ID_PEKERJAAN" to "3",
            "NAMA_PEKERJAAN" to "Wiraswasta"
        ),
        mutableMapOf(
            "NORM" to "000789", "NAMA" to "Ahmad Fauzi", "NOTELP" to "085277001122", "NOKTP" to "1271012101010003",
            "SEX" to "L", "ALAMATJALAN" to "Jl. Gatot Subroto No. 21", "TANGGALLAHIR" to "21-Jan-2001",
            "STATUSPERNIKAHAN" to "Lajang", "IDAGAMA" to "2", "NAMA_AGAMA" to "Kristen", "IDPENDUDUK" to "P000789"
        )
    )
    // A ready account: Budi Santoso, RM 000123 / phone 081234567890, password "rahasia1".
    openAccount(registry[0], "Y", "rahasia1")

    route("login") { call ->
        val user = account(call["no_rm"], call["username"])
        if (user == null || passwords[user["ID"]] != call["password"]) {
            fail(if (call["no_rm"].isNotEmpty()) "Nomor RM atau kata sandi salah" else "Nomor HP atau kata sandi salah")
        } else {
            val token = UUID.randomUUID().toString()
            tokens[token] = user["ID"] as String
            user["TOKEN"] = token
            ok(listOf(user), "Selamat datang, ${user["NAMA"]}")
        }
    }

    route("pasienLama") { call ->
        ok(registry.filter { it["NORM"] == call["norm"] && sameDate(it["TANGGALLAHIR"], call["tgllahir"]) })
    }

    // An old patient: the account is made from the registry's record of the RM number.
    route("register") { call ->
        val patient = registry.firstOrNull { it["NORM"] == call["no_rm"] }
        when {
            patient == null -> fail("Data pasien tidak tersedia")
            account(call["no_rm"], "") != null -> fail("Nomor RM sudah terdaftar, silahkan masuk")
            else -> {
                register(patient, "Y")
            }
        }
    }

    // A new patient gets the next RM number in the registry; the profile is to be completed.
    route("registerPasienBaru") { call ->
        if (account("", call["no_telp"]) != null) {
            fail("Nomor HP sudah terdaftar, silahkan masuk")
        } else {
            val noRm = "%06d".format(registry.maxOf { (it["NORM"] as String).toInt() } + 1)
            val patient = mutableMapOf<String, Any?>(
                "NORM" to noRm, "NAMA" to call["nama"], "NOTELP" to call["no_telp"],
                "NOKTP" to call["no_ktp"], "TANGGALLAHIR" to call["tanggal_lahir"]
            )
            registry.add(patient)
            register(patient, "N")
        }
    }

    route("resetPassword") { call ->
        val user = account(call["no_rm"], call["no_telp"])
        if (user == null) {
            fail(if (call["no_rm"].isNotEmpty()) "Nomor RM tidak terdaftar" else "Nomor HP tidak terdaftar")
        } else {
            val password = newPassword()
            passwords[user["ID"] as String] = password
            ok(listOf(user), "Kata sandi baru Anda: $password")
        }
    }

    // The password of the session's account.
    route("updatePassword") { call ->
        val user = caller(call)
        when {
            user == null -> fail("Sesi Anda telah berakhir, silahkan masuk kembali")
            passwords[user["ID"]] != call["password_lama"] -> fail("Kata sandi lama salah")
            else -> {
                passwords[user["ID"] as String] = call["password_baru"]
                ok(null, "Kata sandi berhasil diubah")
            }
        }
    }
}

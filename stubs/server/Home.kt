/*
 * The hospital server's stand-in: the start and the home tab. The account's
 * users for the session check, the home tab's free bed count (from Info.kt's beds), the APS note,
 * the newest app version and the users' messaging tokens (kept as their ID_FIREBASE).
 */
package stubserver

import java.util.WeakHashMap

private class HomeData {
    var appVersion = "1.1.4"
    var apsMessage = "Pengambilan sampel APS hari ini dilayani sampai pukul 11.00 WIB; bayar paling lambat 1 jam setelah mendaftar."
}

private val homeData = WeakHashMap<HospitalServer, HomeData>()
private val HospitalServer.home: HomeData get() = homeData.getOrPut(this) { HomeData() }

/** The newest version of the app that this server offers. */
internal var HospitalServer.appVersion: String
    get() = home.appVersion
    set(value) { home.appVersion = value }

fun HospitalServer.registerHome() {
    // The users of the session's account: its master first, then the users it added.
    route("pengguna") { call ->
        val me = caller(call) ?: return@route fail("Sesi Anda telah berakhir")
        val account = accountUsers(me["ID"] as String)
        if (account.none { it["ID"] == call["ID"] }) fail("Sesi Anda telah berakhir") else ok(account)
    }

    route("homeInfo") {
        ok(mapOf("kamar_kosong" to beds.sumOf { it["BED_KOSONG"].toString().toInt() }))
    }

    route("messageAPS") { ok(null, home.apsMessage) }

    route("appVersion") { ok(mapOf("version" to home.appVersion)) }

    route("firebaseID") { call ->
        val user = users.firstOrNull { it["ID"] == call["ID"] }
        if (user == null || call["ID_FIREBASE"].isEmpty()) fail("Pengguna tidak ditemukan")
        else {
            user["ID_FIREBASE"] = call["ID_FIREBASE"]
            ok(mapOf("ID" to user["ID"], "ID_FIREBASE" to user["ID_FIREBASE"]), "Token tersimpan")
        }
    }
}

/*
 * Checks the live queue screens and the doctors' schedule against the visits, units and doctors
 * held by the stub server. twoVisitsToday() adds two visits for the first unit and first doctor,
 * dated today, one of them flagged as registered at the desk. It runs before any activity is
 * built, so each screen's first request already sees both visits. The tests read the screens
 * through the rows(), text() and load() helpers from InfoTest.
 */
package com.lorvotia.rsudsaragih.info

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.jadwal_dokter.JadwalDokterActivity
import com.lorvotia.rsudsaragih.view.activities.live_antrian.LiveAntrianActivity
import com.lorvotia.rsudsaragih.view.activities.live_antrian.LiveAntrianActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubserver.addVisit
import stubserver.doctors
import stubserver.units
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The live queue, today's lowest and highest numbers, and the doctors' schedule. */
class LiveQueueTest : ServerTest() {
    /**
     * The US locale keeps the short month name in English whatever the device locale, so the date
     * string handed to addVisit has a fixed form.
     */
    private val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())
    /**
     * A getter, so the user is looked up in the current server's list on each access rather than
     * when the test class is constructed.
     */
    private val budi get() = server.users.first { it["NO_RM"] == "000123" }

    /** Budi's visit to dr. Andi, registered at the desk, and another patient's after him. */
    private fun twoVisitsToday() {
        // FLAG_REGISTRASI set to Y marks this visit as registered at the desk; the second visit
        // gets no extra fields.
        server.addVisit(budi, server.units[0], server.doctors[0], today, mapOf("FLAG_REGISTRASI" to "Y"))
        // A plain map holding a name and an RM number is enough to serve as the patient for
        // addVisit.
        server.addVisit(mapOf("NAMA" to "Siti Aminah", "NO_RM" to "000456"), server.units[0], server.doctors[0], today, emptyMap())
    }

    @Test
    fun queuePerDoctorFilteredByClinic() {
        twoVisitsToday()
        val activity = Robolectric.buildActivity(LiveAntrianActivity::class.java).setup().get()
        load()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerAntrian)
        val ids = intArrayOf(R.id.textNamaDokterAntrian, R.id.textNamaPoliAntrian, R.id.textAntrianSekarang, R.id.textJumlahAntrian)
        val shown = rows(list, *ids)
        // The doctor with two visits shows current number 1 of 2, and a doctor with no visits
        // shows the waiting text and 0; contains checks each row without depending on row order.
        assertTrue(shown.contains(listOf("dr. Andi Siregar", "Poli Umum", "1", "2")))
        assertTrue(shown.contains(listOf("dr. Hendra Ginting, Sp.S", "Poli Syaraf", "Menunggu registrasi petugas", "0")))

        // The lowercase query still matches Poli Syaraf, so the clinic filter must ignore case.
        activity.findViewById<EditText>(R.id.editSearchLiveAntrian).setText("syaraf")
        settle(5)
        assertEquals(listOf("Poli Syaraf"), rows(list, *ids).map { it[1] }.distinct())
    }

    @Test
    fun lowestAndHighestNumbersAndTheWayBackToTheOrders() {
        twoVisitsToday()
        // Logged in as the patient whose visit is registered, so the screen has a queue to show
        // for this user.
        loginAs(budi["ID"] as String)
        val activity = Robolectric.buildActivity(LiveAntrianActivity2::class.java).setup().get()
        load()
        val root = activity.window.decorView
        // Today's lowest and highest numbers are shown with two digits: visits 1 and 2 read 01 and
        // 02.
        assertEquals(listOf("01", "02"), listOf(text(root, R.id.textAntrianMin), text(root, R.id.textAntrianMax)))
        assertEquals(activity.getString(R.string.textDefaultAntrian), text(root, R.id.textInfoAntrian))

        val back = activity.findViewById<View>(R.id.btnRiwayatLiveAntrian)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        // The button sets the go-to-history flag in the session and finishes this screen.
        assertTrue(sessionPref.gotoHistory())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noQueueTodaySaysSo() {
        // No visits are added, so today's queue is empty, and no login is done.
        val activity = Robolectric.buildActivity(LiveAntrianActivity2::class.java).setup().get()
        load()
        assertEquals("Belum ada antrian hari ini", text(activity.window.decorView, R.id.textInfoAntrian))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnRiwayatLiveAntrian).visibility)
    }

    @Test
    fun doctorScheduleListsEachDoctor() {
        val activity = Robolectric.buildActivity(JadwalDokterActivity::class.java).setup().get()
        load()
        // Three columns per doctor: name, unit and practice time.
        val shown = rows(activity.findViewById(R.id.recyclerJadwalDokter), R.id.textNamaDokterJadwal, R.id.textUnitJadwal, R.id.textWaktuJadwal)
        assertEquals(server.doctors.size, shown.size)
        assertEquals(listOf("dr. Andi Siregar", "Poli Umum", "Setiap hari, pukul 08:00"), shown[0])
        assertEquals(listOf("dr. Maria Simanjuntak", "Poli Umum", "Senin, Rabu, Jumat, pukul 13:00"), shown[1])
    }
}

/*
 * Covers booking a visit through the general and insured forms, the order tab, the visit history,
 * the visit detail and cancelling, all under Robolectric against the stub server's fixtures. Most
 * tests log in as the fixture patient with NO_RM 000123 and open a screen either through
 * MbiActivity or directly. The current activity is kept in screen, which the click, text and
 * opened helpers use by default. Bookings are checked in server.appointments, and each next screen
 * is built from the intent the previous one started.
 */
package com.lorvotia.rsudsaragih.visit

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.DetailActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentBPJSActivity
import com.lorvotia.rsudsaragih.view.activities.history.HistoryFinishActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.addVisit
import stubserver.appointments
import stubserver.doctors
import stubserver.syarafBanners
import stubserver.units
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** General and insured visits, the order tab, the history, the detail and cancelling. */
class VisitTest : ServerTest() {
    /**
     * Reassigned as a test moves from one activity to the next; click(id), text and opened act on
     * it unless given another root.
     */
    private lateinit var screen: Activity

    /**
     * The fixture patient with NO_RM 000123. The returned map is the stored one, so setting a
     * field on it changes the server's data.
     */
    private fun budi() = server.users.first { it["NO_RM"] == "000123" }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun click(view: View) { view.performClick(); settle() }
    private fun click(id: Int) = click(screen.findViewById<View>(id))
    private fun text(id: Int, root: View = screen.window.decorView) = root.findViewById<TextView>(id).text.toString()
    /**
     * Robolectric hands out each started intent only once, so a second call returns the next one,
     * or null.
     */
    private fun opened(from: Activity = screen): Intent = shadowOf(from).nextStartedActivity

    /** Taps the row showing this name in the list dialog that is showing. */
    private fun pick(name: String, list: Int = R.id.rvListDialog) {
        val rv = dialog().findViewById<RecyclerView>(list)
        // Laid out so the rows exist. A row matches when its textNamaItem starts with the name, so
        // a leading part of a clinic or doctor name is enough.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        click((0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textNamaItem).text.toString().startsWith(name) })
    }

    /** Logged in as Budi, the home tab's visit card, then the button of this kind of visit. */
    private fun openFromHome(button: Int, screenClass: Class<out Activity>) {
        // Logs in first, so MbiActivity starts with a session.
        loginAs(budi()["ID"] as String)
        val main = Robolectric.buildActivity(MbiActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.cardKunjungan).performClick()
        // The home card opens a dialog with one button per kind of visit. The intent that button
        // starts is checked against screenClass and then used to build the screen.
        click(dialog().findViewById<View>(button))
        val intent = opened(main)
        assertEquals(screenClass.name, intent.component!!.className)
        screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        settle()
    }

    private fun visitsOf(unit: String) = server.appointments.filter { it["NAMA_UNIT"] == unit }

    @Test
    fun generalVisitIsRecordedWithTheClinicsNextNumber() {
        openFromHome(R.id.btnToAppointmentUmum, AppointmentActivity::class.java)
        // Uses the dd-MMM-yyyy pattern of the stored visits, in US locale so the month is an
        // English abbreviation, as in 01-Jul-2015.
        val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Calendar.getInstance().time)
        // Another patient already holds today's first visit at the first clinic and doctor, so
        // this booking should get queue number 2.
        server.addVisit(mapOf("ID" to "99", "NAMA" to "Siti Aminah"), server.units[0], server.doctors[0], today, emptyMap())
        click(R.id.editUnitAppointment)
        pick("Poli Umum")
        click(R.id.editDokterUnitAppointment)
        pick("dr. Andi Siregar")
        click(R.id.btnSend)
        // Sending before a user is chosen is refused with a toast and books nothing.
        assertEquals("Pilih pengguna terlebih dahulu", ShadowToast.getTextOfLatestToast())
        click(R.id.editPenggunaAppointment)
        pick("Budi Santoso")
        click(R.id.btnSend)
        click(dialog().findViewById<View>(R.id.btnYesDialog))
        val visit = visitsOf("Poli Umum").last()
        // D01 is the chosen doctor's id, and FLAG_BATAL N marks a visit that is not cancelled.
        assertEquals(listOf(budi()["ID"], "2", "D01", today, "N"), listOf(visit["ID_PENGGUNA"], visit["NO_ANTRIAN"], visit["id_paramedis"], visit["TGL_APPOINTMENT"], visit["FLAG_BATAL"]))
        // The closing dialog repeats the same queue number.
        assertTrue(text(R.id.textIsiDialog, dialog().window!!.decorView).contains("nomor antrian Anda 2"))
        click(dialog().findViewById<View>(R.id.btnYesDialog))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun switchingToAUserWithoutRecordNumberOrKnownInsurerSendsNoPatientId() {
        // A slave with no NO_RM and an insurer id that the insured list lacks.
        val tono = mutableMapOf<String, Any?>("ID" to server.nextId(), "NAMA" to "Tono Santoso", "STATUS_USER" to "slave",
            "PARENT_USER" to budi()["ID"], "ID_ASURANSI_PRODUK" to "2009").also { server.users.add(it) }
        openFromHome(R.id.btnToAppointmentUmum, AppointmentActivity::class.java)
        click(R.id.editUnitAppointment); pick("Poli Umum")
        click(R.id.editDokterUnitAppointment); pick("dr. Andi Siregar")
        click(R.id.editPenggunaAppointment); pick("Budi Santoso")
        click(R.id.editPenggunaAppointment)
        // The user dialog is kept so the test can check that it closed after the pick.
        val users = dialog()
        pick("Tono Santoso")
        assertFalse(users.isShowing) // an insurer the list lacks stops nothing
        click(R.id.btnSend)
        click(dialog().findViewById<View>(R.id.btnYesDialog))
        val visit = visitsOf("Poli Umum").last()
        // With no record number, id_pasien is sent empty while ID_PENGGUNA is this user.
        assertEquals(listOf(tono["ID"], ""), listOf(visit["ID_PENGGUNA"], visit["id_pasien"]))
    }

    @Test
    fun insuredVisitGoesWithThePatientsInsurerAndAnotherClinicNeedsItsOwnDoctor() {
        // With no banners, choosing Poli Syaraf brings up no banner dialog on top of the later
        // dialogs.
        server.syarafBanners.clear()
        // The patient's insurer id; picking the patient then fills the insurer field with that
        // insurer's name.
        budi()["ID_ASURANSI_PRODUK"] = "2002"
        openFromHome(R.id.btnToAppointmentBPJS, AppointmentBPJSActivity::class.java)
        // Here the payment choice at index 1 is set before the patient is picked, the reverse of
        // insuredUpToClinic.
        screen.findViewById<Spinner>(R.id.spinnerCaraBayar).setSelection(1); settle()
        // This form's user list is rvListDialog1, not the default list.
        click(R.id.editPenggunaAppointment); pick("Budi Santoso", R.id.rvListDialog1)
        assertEquals("Mandiri Inhealth", text(R.id.editAsuransiAppointment))
        click(R.id.editUnitAppointment); pick("Poli Umum")
        click(R.id.editDokterUnitAppointment); pick("dr. Andi Siregar")
        // After a switch to another clinic, the first clinic's doctor no longer counts: with the
        // patient picked again, sending stays disabled until a Poli Syaraf doctor is picked.
        click(R.id.editUnitAppointment); pick("Poli Syaraf")
        click(R.id.editPenggunaAppointment); pick("Budi Santoso", R.id.rvListDialog1)
        assertFalse(screen.findViewById<Button>(R.id.btnSend).isEnabled)
        click(R.id.editDokterUnitAppointment); pick("dr. Hendra Ginting")
        click(R.id.btnSend)
        click(dialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button))
        // single() also proves that only one booking landed at this clinic.
        assertEquals(listOf("2002", "D04"), visitsOf("Poli Syaraf").single().let { listOf(it["id_asuransi"], it["id_paramedis"]) })
    }

    /** The insured form up to the neurology clinic: Budi, an insurer, then "Poli Syaraf". */
    private fun insuredUpToClinic() {
        // The patient is picked before the payment choice, then the insurer is picked from its own
        // list.
        openFromHome(R.id.btnToAppointmentBPJS, AppointmentBPJSActivity::class.java)
        click(R.id.editPenggunaAppointment)
        pick("Budi Santoso", R.id.rvListDialog1)
        screen.findViewById<Spinner>(R.id.spinnerCaraBayar).setSelection(1); settle()
        click(R.id.editAsuransiAppointment)
        pick("Mandiri Inhealth")
        click(R.id.editUnitAppointment)
        pick("Poli Syaraf")
    }

    @Test
    fun insuredVisitShowsTheNeurologyBannerWhoseLinkOpens() {
        insuredUpToClinic()
        // Since the banners are left in place, choosing Poli Syaraf shows a banner as the latest
        // dialog.
        val banner = dialog() as SweetAlertDialog
        assertTrue(banner.isShowing)
        click(banner.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button))
        // The opened link carries the patient's record number as a query value.
        assertEquals("https://skrining.rsudsaragih.example/daftar?rm=000123", opened().dataString)
    }

    @Test
    fun insuredVisitNeedsTheBpjsNumberThenTellsFailureAndSuccess() {
        server.syarafBanners.clear()
        insuredUpToClinic()
        click(R.id.editDokterUnitAppointment)
        pick("dr. Hendra Ginting")
        click(R.id.btnSend)
        val noBpjs = screen.findViewById<EditText>(R.id.editNoBpjs)
        // Sending without a BPJS number puts an error on the field instead of sending.
        assertEquals("Harap isi Nomor BPJS", noBpjs.error.toString())
        noBpjs.setText("0001234567890")
        // The first send meets a forced 500. Its message shows in a dialog with a close button,
        // and the code is reset before the retry.
        server.forcedCode = 500
        click(R.id.btnSend)
        click(dialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button))
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", text(R.id.textMessage, dialog().window!!.decorView))
        click(dialog().findViewById<View>(R.id.btnTutup))
        server.forcedCode = null
        click(R.id.btnSend)
        click(dialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button))
        val visit = visitsOf("Poli Syaraf").single()
        // Queue number 1 and single() show that the failed attempt booked nothing.
        assertEquals(listOf("2002", "0001234567890", "1"), listOf(visit["id_asuransi"], visit["NO_BPJS"], visit["NO_ANTRIAN"]))
        click(dialog().findViewById<View>(R.id.btnTutup))
        assertTrue(screen.isFinishing)
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the tab.
     */
    private fun orderTab(): ActivityController<MbiActivity> {
        loginAs(budi()["ID"] as String)
        val main = Robolectric.buildActivity(MbiActivity::class.java).setup()
        settle()
        main.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_order
        settle()
        return main
    }

    private fun rows(root: Activity, list: Int): List<View> {
        val rv = root.findViewById<RecyclerView>(list)
        // Measured and laid out so the RecyclerView has row views to return.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun orderTabVisitIsCancelledFromItsDetailAndShowsInHistoryAsBatal() {
        // Tomorrow, so the visit is still pending and can be cancelled.
        val tomorrow = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time)
        val visit = server.addVisit(budi(), server.units[0], server.doctors[0], tomorrow, emptyMap())
        val tab = orderTab()
        val main = tab.get()
        // single() fails unless the order list shows exactly this one visit.
        val row = rows(main, R.id.recyclerOrder).single()
        assertTrue(row.findViewById<TextView>(R.id.textNamaItem).text.contains("Poli Umum"))
        click(row)
        val detail = opened(main)
        // The detail is opened with info as the string true, not as a boolean extra.
        assertEquals("true", detail.getStringExtra("info"))
        screen = Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get()
        // The status card is hidden for a pending visit.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cardStatusAntrian).visibility)
        click(R.id.btnBatalKunjungan)
        click(dialog().findViewById<View>(R.id.btnYesDialog))
        // Cancelling marks the stored visit rather than removing it.
        assertEquals("Y", visit["FLAG_BATAL"])
        assertEquals("Kunjungan berhasil dibatalkan", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // After cancelling, the detail starts HistoryFinishActivity.
        assertEquals(HistoryFinishActivity::class.java.name, opened().component!!.className)
        // Resuming the tab reloads the orders; with the only visit cancelled, the empty view
        // shows.
        tab.pause().resume(); settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.linearKosong).visibility)
        click(main.findViewById<View>(R.id.btnRiwayatPendaftaran))
        screen = Robolectric.buildActivity(HistoryFinishActivity::class.java, opened(main)).setup().get()
        settle()
        // The cancelled row is found by its NO_APPOINTMENT among the history rows.
        val cancelled = rows(screen, R.id.recyclerHistoryS).first { it.findViewById<TextView>(R.id.textIdOrder).text == visit["NO_APPOINTMENT"] }
        val status = cancelled.findViewById<TextView>(R.id.textStatuslOrder)
        assertEquals("Batal", status.text.toString())
        // A cancelled visit's status is drawn in the red colour resource.
        assertEquals(ContextCompat.getColor(screen, R.color.red), status.currentTextColor)
    }

    @Test
    fun historyRowOpensItsDetailWithStatusAndQr() {
        loginAs(budi()["ID"] as String)
        screen = Robolectric.buildActivity(HistoryFinishActivity::class.java).setup().get()
        settle()
        val rows = rows(screen, R.id.recyclerHistoryS)
        // The fixture history lists one finished visit, then one cancelled, in that order.
        assertEquals(listOf("Selesai", "Batal"), rows.map { it.findViewById<TextView>(R.id.textStatuslOrder).text.toString() })
        click(rows[0])
        val history = screen
        screen = Robolectric.buildActivity(DetailActivity::class.java, opened(history)).setup().get()
        assertEquals("Selesai", text(R.id.textStatusAntrian))
        assertEquals(ContextCompat.getColor(screen, R.color.greenText), screen.findViewById<TextView>(R.id.textStatusAntrian).currentTextColor)
        // A finished visit has no cancel button, and its status is drawn in greenText.
        assertEquals(View.GONE, screen.findViewById<Button>(R.id.btnBatalKunjungan).visibility)
        click(R.id.cardQRAPS)
        // The QR dialog's image must hold a drawn bitmap.
        assertNotNull((dialog().findViewById<ImageView>(R.id.qrImage).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun orderTabTellsWhenTheServerCannotBeReached() {
        // Stopping the server before the tab opens makes the order request fail.
        server.stop()
        val main = orderTab().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.linearKosong).visibility)
        // The empty view shows the connection message along with a refresh button.
        assertEquals("Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", text(R.id.textMessage, main.window.decorView))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnRefresh).visibility)
    }
}

/*
 * Tests the BPJS visit flow on KunjunganBpjsActivity against the HospitalServer. The logged-in
 * user whose NO_BPJS matches card is picked as patient, then a card and referral number are
 * searched. The found-referral dialog opens KunjunganBpjsFragment, tagged "lorvotia", where a
 * clinic and doctor are picked and the visit is sent. sendVisit takes a hook that runs after the
 * send button and before the confirm, so a test can change the server for the send alone. The scan
 * tests cover QRScanActivity's result and both outcomes of the camera permission.
 */
package com.lorvotia.rsudsaragih.bpjs

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.budiyev.android.codescanner.CodeScannerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs.KunjunganBpjsActivity
import com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs.KunjunganBpjsFragment
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.activities.qr_scan.QRScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.appointments

/** A visit from a BPJS referral, its number typed or scanned. */
class KunjunganBpjsTest : ServerTest() {
    /**
     * Must equal a user's NO_BPJS in the server data.
     */
    private val card = "0001234567890"
    /**
     * A referral the server finds. The same number with another suffix gets the server's not-found
     * message.
     */
    private val referral = "0112R0010424B000123"
    private lateinit var screen: KunjunganBpjsActivity

    /**
     * Each dialog helper reads the most recent dialog, so every call sees whatever opened last.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Throws ClassCastException when the latest dialog is not a SweetAlertDialog.
     */
    private fun sweet() = dialog() as SweetAlertDialog
    private fun click(view: View) { view.performClick(); settle() }
    /**
     * Searches only the activity's views; the form's fields are read through the fragment's
     * requireView instead.
     */
    private fun edit(id: Int): EditText = screen.findViewById(id)

    /** Taps the first row of the list dialog that is showing. */
    private fun pickFirstRow() {
        val rv = dialog().findViewById<RecyclerView>(R.id.rvListDialog)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
    }

    /** Budi Santoso (BPJS card 0001234567890) logged in, on the screen, picked as the patient. */
    private fun openAndPickPatient() {
        // The login ID is looked up by card number, so it follows whatever ID the server data
        // gives that card.
        loginAs(server.users.first { it["NO_BPJS"] == card }["ID"] as String)
        screen = Robolectric.buildActivity(KunjunganBpjsActivity::class.java).setup().get()
        settle()
        click(edit(R.id.editPenggunaAppointment))
        pickFirstRow()
    }

    private fun search(noBpjs: String, noRujukan: String) {
        edit(R.id.editNoBpjsKunjBpjs).setText(noBpjs)
        edit(R.id.editRujukanKunjBpjs).setText(noRujukan)
        click(screen.findViewById(R.id.btnCariKunjBpjs))
    }

    /** Finds the referral, goes on to the visit form, picks the first clinic and doctor and sends. */
    private fun sendVisit(beforeSending: () -> Unit = {}) {
        openAndPickPatient()
        // Picking the patient has already filled the card field from the user's data.
        assertEquals(card, edit(R.id.editNoBpjsKunjBpjs).text.toString())
        search(card, referral)
        val found = dialog().findViewById<TextView>(R.id.textMessage).text.toString()
        // The found text doubles as the failure message. Only the label before the age is checked,
        // not the age itself.
        assertTrue(found, found.startsWith("Rujukan ditemukan\nNama: Budi Santoso\nUmur: "))
        assertTrue(found, found.contains("Poli Tujuan: PENYAKIT DALAM"))
        click(dialog().findViewById(R.id.btnYa))
        // The settle inside click has run the transaction that adds the form, so the tag lookup
        // finds it.
        val form = (screen.supportFragmentManager.findFragmentByTag("lorvotia") as KunjunganBpjsFragment).requireView()
        assertEquals("Budi Santoso", form.findViewById<EditText>(R.id.editNamaKunjBpjs).text.toString())
        click(form.findViewById(R.id.editUnitAppointment))
        pickFirstRow()
        click(form.findViewById(R.id.editDokterUnitAppointment))
        pickFirstRow()
        click(form.findViewById(R.id.btnSendKunjBpjs))
        // Runs after the send button has opened its confirmation and before that confirmation is
        // accepted.
        beforeSending()
        click(dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button))
    }

    @Test
    fun theHomeVisitDialogOffersKunjunganBpjs() {
        loginAs(server.users.first()["ID"] as String)
        val main = Robolectric.buildActivity(MbiActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.cardKunjungan).performClick()
        dialog().findViewById<View>(R.id.btnToKunjunganBpjs).performClick()
        assertEquals(KunjunganBpjsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFoundReferralLeadsToTheVisitTheServerRecords() {
        sendVisit()
        // The server's last appointment carries the referral, and the success text includes its
        // queue number.
        assertEquals("Sukses", sweet().titleText)
        val visit = server.appointments.last()
        assertEquals(referral, visit["NO_RUJUKAN"])
        assertTrue(sweet().contentText, sweet().contentText.contains(visit["NO_ANTRIAN"].toString()))
    }

    @Test
    fun theVisitFormClosedBeforeItFillsIsLeftAlone() {
        openAndPickPatient()
        search(card, referral)
        // Clicked without settle, so the transaction adding the form is run by hand, and the form
        // is dismissed before its requests answer. The later settle must not throw and must leave
        // no fragment.
        dialog().findViewById<View>(R.id.btnYa).performClick()
        screen.supportFragmentManager.executePendingTransactions()
        (screen.supportFragmentManager.findFragmentByTag("lorvotia") as KunjunganBpjsFragment).dismiss()
        settle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("lorvotia"))
    }

    @Test
    fun aFailedSendShowsTheFailureDialog() {
        // Failing only from the send onward keeps the search and both pickers working.
        sendVisit { server.forcedCode = 500 }
        assertEquals("Gagal", sweet().titleText)
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", sweet().contentText)
    }

    @Test
    fun aShortCardNumberIsRefusedAndAnUnknownReferralShowsTheServerMessage() {
        openAndPickPatient()
        // A five-digit card number is refused with a toast, and an unknown referral shows the
        // server's message as a toast.
        search("12345", referral)
        assertEquals("Nomor BPJS tidak sesuai", ShadowToast.getTextOfLatestToast())
        search(card, "0112R0010424B999999")
        assertEquals("Data rujukan tidak ditemukan, periksa nomor BPJS, nomor rujukan dan faskes", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withTheCameraPermissionAScannedCodeFillsTheReferralNumber() {
        // Granted before the scan button, so the scanner opens at once. After decode(referral) the
        // scan screen finishes with RESULT_OK, and its result intent, passed back by hand, fills
        // the referral field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        openAndPickPatient()
        click(screen.findViewById(R.id.btnScanKunjBpjs))
        val scan = shadowOf(screen).nextStartedActivityForResult
        assertEquals(QRScanActivity::class.java.name, scan.intent.component!!.className)
        val qr = Robolectric.buildActivity(QRScanActivity::class.java, scan.intent).setup().get()
        qr.findViewById<CodeScannerView>(R.id.scanner_view).decode(referral)
        assertTrue(qr.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(qr).resultCode)
        shadowOf(screen).receiveResult(scan.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        assertEquals(referral, edit(R.id.editRujukanKunjBpjs).text.toString())
    }

    @Test
    fun withoutItThePermissionIsAskedAndARefusalLeadsToTheAppSettings() {
        // Without the grant, the scan button first explains the permission. Confirming asks for
        // CAMERA only; the denial is delivered through onRequestPermissionsResult, and the second
        // dialog's confirm opens the app's details settings.
        openAndPickPatient()
        click(screen.findViewById(R.id.btnScanKunjBpjs))
        assertEquals("Perizinan Kamera digunakan untuk Scan QR/Barcode", sweet().contentText)
        click(dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button))
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Anda harus mengizinkan perizinan Kamera untuk Scan Barcode.", sweet().contentText)
        click(dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }
}

/*
 * Tests the APS flow against the HospitalServer that ServerTest starts: registering tests on
 * APSActivity, choosing a payment on APSPilihPembayaranActivity, sending a proof on
 * APSUploadActivity, and listing unpaid and paid records. Each step taps a view and then calls
 * settle, so server replies reach the main thread before the test asserts on views, toasts,
 * dialogs, started intents or server.apsRecords. Registration reaches the payment screen through
 * sessionPref.intent, which payment() fills by hand. Setting server.forcedCode to an HTTP status
 * makes replies fail, and null restores them.
 */
package com.lorvotia.rsudsaragih.aps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.view.activities.aps.APSActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSBayarActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSHistoryActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSPilihPembayaranActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSUploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.apsRecords
import java.io.File
import cn.pedant.SweetAlert.R as SweetR

class ApsTest : ServerTest() {

    /**
     * Generic, so the caller's type argument picks the view class, as in a.v<Spinner>(...).
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Reads the most recently shown dialog, so it must run before another dialog opens over it.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    /**
     * The settle lets any request the dialog button starts finish before the next assertion.
     */
    private fun clickInDialog(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); settle() }

    /** Taps row i of the list dialog that is showing. */
    private fun pickRow(i: Int = 0) {
        // The list is measured and laid out by hand so its view holders exist. Row i must fit
        // inside the 1000 px box, or the !! throws.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvListDialog)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        settle()
    }

    /**
     * Reads each row as its direct children's texts joined by spaces, for example "12-02-2024
     * Rapid Test Antigen Rp 95.000 Menunggu Verifikasi". Every child must be a TextView, and every
     * row must fit in 2000 px.
     */
    private fun rows(rv: RecyclerView): List<String> {
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until rv.adapter!!.itemCount).map { i ->
            val item = rv.findViewHolderForAdapterPosition(i)!!.itemView as android.view.ViewGroup
            (0 until item.childCount).joinToString(" ") { (item.getChildAt(it) as TextView).text }
        }
    }

    /**
     * Returns the first server record with this jenis_pembayaran and throws NoSuchElementException
     * if none matches. The map is the server's own record, so a write to it, such as verif later
     * on, changes what the server answers afterwards.
     */
    private fun record(bayar: String) = server.apsRecords.first { it["jenis_pembayaran"] == bayar }

    /**
     * Opens the upload screen with the record as JSON in "data" plus the nama and noRM extras,
     * then settles so its first load has finished.
     */
    private fun upload(rec: Map<String, Any?>) = Robolectric.buildActivity(
        APSUploadActivity::class.java,
        Intent().putExtra("data", Gson().toJson(rec)).putExtra("nama", "Budi Santoso").putExtra("noRM", "000123")
    ).setup().get().also { settle() }

    @Test
    fun registerTestsWithDoctorAndUserThenGoToPayment() {
        loginAs("1")
        val a = Robolectric.buildActivity(APSActivity::class.java).setup().get()
        settle()
        // Unit, doctor and user each take the first row of their list dialog. With no test chosen
        // yet, sending must be refused by a toast.
        a.v<EditText>(R.id.editUnitAppointmentAPS).performClick(); pickRow()
        a.v<EditText>(R.id.editDokterUnitAppointmentAPS).performClick(); pickRow()
        a.v<EditText>(R.id.editPenggunaAppointmentAPS).performClick(); pickRow()
        a.v<Button>(R.id.btnSendAPS).performClick()
        assertEquals("Pemeriksaan Tidak boleh kosong", ShadowToast.getTextOfLatestToast())

        val spinner = a.v<Spinner>(R.id.spinnerTarifAPS)
        // Selecting tariff positions 1, 3 and 2 adds three tests. Tapping chosen row 1 removes it
        // again, which leaves the two rows asserted below.
        listOf(1, 3, 2).forEach { spinner.setSelection(it); settle() }
        val chosen = a.v<RecyclerView>(R.id.recyclerAPS)
        chosen.measure(0, 0); chosen.layout(0, 0, 1000, 1000)
        chosen.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Swab PCR goes again
        assertEquals(listOf("GeNose C19 Rp 40.000", "Rapid Test Antigen Rp 95.000"), rows(chosen))

        // An empty date must block sending, and the toast says so.
        a.v<EditText>(R.id.editTglAppointmentAPS).setText("")
        a.v<Button>(R.id.btnSendAPS).performClick()
        assertEquals("Tanggal belum dipilih", ShadowToast.getTextOfLatestToast())
        a.v<EditText>(R.id.editTglAppointmentAPS).setText("20-Jan-2031")
        a.v<Button>(R.id.btnSendAPS).performClick(); settle()

        val next = shadowOf(a).nextStartedActivity
        assertEquals(APSPilihPembayaranActivity::class.java.name, next.component!!.className)
        // 40,000 + 95,000 + 15,000 = 150,000: the two remaining tests plus the doctor's
        // administration fee, which also appears as the third layanan entry.
        assertEquals(40000 + 95000 + 15000, next.getIntExtra("totalBayar", 0)) // with the doctor's admin fee
        // The registration itself travels as AppointmentAPS JSON in sessionPref.intent, not in the
        // intent extras.
        val sent = Gson().fromJson(sessionPref.intent(), AppointmentAPS::class.java)
        assertEquals(listOf("GeNose C19", "Rapid Test Antigen", "Biaya Administrasi"), sent.layanan!!.map { it.layanan })
        assertEquals("000123", sent.idPasien)

        // back from the payment screen, another clinic's specialist: only his fee is charged
        a.v<EditText>(R.id.editUnitAppointmentAPS).performClick(); pickRow(2)
        a.v<EditText>(R.id.editDokterUnitAppointmentAPS).performClick(); pickRow()
        a.v<Button>(R.id.btnSendAPS).performClick(); settle()
        // A doctor from unit row 2 replaces the fee instead of adding to it: 40,000 + 95,000 +
        // 25,000 = 160,000.
        assertEquals(40000 + 95000 + 25000, shadowOf(a).nextStartedActivity.getIntExtra("totalBayar", 0))
    }

    @Test
    fun tariffsThatFailToLoadCanBeFetchedAgain() {
        loginAs("1")
        // Only the tariff load fails with 503. The yes button of the connection dialog retries it
        // after forcedCode is cleared, and the spinner then holds 5 entries.
        server.forcedCode = 503
        server.forcedOn = "tarifAps" // one failure dialog shows at a time
        val a = Robolectric.buildActivity(APSActivity::class.java).setup().get()
        settle()
        assertEquals("Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", dialogText(R.id.textIsiDialog))
        server.forcedCode = null
        clickInDialog(R.id.btnYesDialog)
        assertEquals(5, a.v<Spinner>(R.id.spinnerTarifAPS).adapter.count)
    }

    /**
     * Seeds one Swab PCR item of 275,000 and opens the payment screen with a totalBayar of
     * 290,000, which is the amount it shows. It then picks the given method, pays and confirms,
     * and leaves the result dialog open for the caller to check.
     */
    private fun payment(bayarId: Int): APSPilihPembayaranActivity {
        loginAs("1")
        // The registration as APSActivity leaves it for this screen.
        val swab = APSSendItem("Swab PCR", "T03", "275000", "1", "275000", "1", "", "", "3")
        sessionPref.intent(Gson().toJson(AppointmentAPS("1", "1", "20-Jan-2031", "1", "000123", "Budi Santoso", "Klinik",
            "05-Mar-1990", "0", "", "", "P000123", "1", "1", "", listOf(swab), "aps", "", "", "")))
        val p = Robolectric.buildActivity(APSPilihPembayaranActivity::class.java, Intent().putExtra("totalBayar", 290000)).setup().get()
        assertTrue(p.v<TextView>(R.id.messageAPS).text.startsWith("Jika ingin melakukan pengambilan sample hari ini"))
        assertEquals("Rp 290.000", p.v<TextView>(R.id.textTotalPembAps).text.toString())
        p.v<View>(bayarId).performClick()
        p.v<Button>(R.id.btnBayarAPS).performClick()
        clickInDialog(R.id.btnYesDialog)
        return p
    }

    @Test
    fun paymentByTransferIsRecordedAndOpensTheUploadOfTheNewRecord() {
        // The transfer record is appended last, with verif "N", the date reformatted from
        // 20-Jan-2031 to 20-01-2031, and total 275000 from the item rather than the 290,000 shown.
        val p = payment(R.id.btnTFBNIAps)
        assertEquals("Sukses!", dialogText(R.id.textJudulDialog))
        clickInDialog(R.id.btnYesDialog)
        val saved = server.apsRecords.last()
        assertEquals(listOf("transfer", "N", "20-01-2031", "275000"), listOf(saved["jenis_pembayaran"], saved["verif"], saved["tanggal"], saved["total"]))
        val next = shadowOf(p).nextStartedActivity
        assertEquals(APSUploadActivity::class.java.name, next.component!!.className)
        // The upload screen gets the record the server just created, matched by its id_visit. The
        // payment screen finishes with RESULT_OK.
        assertTrue(next.getStringExtra("data")!!.contains("\"id_visit\":\"${saved["id_visit"]}\""))
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        assertTrue(p.isFinishing)
    }

    @Test
    fun paymentRefusedByTheServerShowsWhy() {
        // The forced 500 stays on through the whole payment, so the confirmation brings up the
        // failure dialog with the server-error text.
        server.forcedCode = 500
        payment(R.id.btnCashAps)
        assertEquals("Gagal!", dialogText(R.id.textJudulDialog))
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", dialogText(R.id.textIsiDialog))
    }

    @Test
    fun proofFromTheCameraIsSentAndTheStatusReadAgain() {
        val rec = record("transfer")
        val u = upload(rec)
        // The record's stored status, date and amount appear reformatted on the upload screen.
        assertEquals("Menunggu Verifikasi", u.v<TextView>(R.id.textVerifDetailGenose).text.toString())
        assertEquals("12 Februari 2024", u.v<TextView>(R.id.textTanggalDetailGenose).text.toString())
        assertEquals("Rp 95.000", u.v<TextView>(R.id.textTotalDetailGenose).text.toString())
        u.v<Button>(R.id.btnShowKirimBuktiBayar).performClick()
        // The camera permission is granted just before the photo field is tapped. In the source
        // chooser, item 0 leads to the camera and item 1 to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        u.v<EditText>(R.id.editFotoBuktiBayar).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); settle()
        clickInDialog(SweetR.id.confirm_button)
        val camera = shadowOf(u).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.lorvotia.rsudsaragih.provider", out.authority) // the camera writes where the FileProvider points
        // No camera runs, so the test writes the photo bytes itself at the file named by the Uri's
        // last segment inside getExternalFilesDir(null).
        File(u.getExternalFilesDir(null), out.lastPathSegment!!).writeBytes("foto".toByteArray())
        shadowOf(u).receiveResult(camera.intent, Activity.RESULT_OK, null); settle()
        assertEquals("Foto-Bukti-Bayar.jpg", u.v<EditText>(R.id.editFotoBuktiBayar).text.toString())

        // The first send fails with 500 and shows the failure dialog. After confirming it and
        // clearing forcedCode, the same photo is sent again and succeeds.
        server.forcedCode = 500
        u.v<Button>(R.id.btnKirimBuktiBayar).performClick(); settle()
        assertTrue(dialogText(SweetR.id.content_text).startsWith("Gagal mengirim bukti bayar!"))
        clickInDialog(SweetR.id.confirm_button)
        server.forcedCode = null
        u.v<Button>(R.id.btnKirimBuktiBayar).performClick(); settle()
        assertEquals("Sukses!", dialogText(SweetR.id.title_text))
        rec["verif"] = "Y" // the hospital checks the proof meanwhile
        clickInDialog(SweetR.id.confirm_button)
        // The server stored the proof under a name built from id_genose. After the success dialog
        // is confirmed, the status is read again and now shows Selesai.
        assertEquals("uploads/aps/bukti-${rec["id_genose"]}.jpg", rec["foto"])
        assertEquals("Selesai", u.v<TextView>(R.id.textVerifDetailGenose).text.toString())
    }

    @Test
    fun proofFromTheGalleryIsTakenIn() {
        // The gallery needs no permission. Item 1 starts an ACTION_PICK, which is answered with a
        // temporary file's Uri; the field then takes the fixed file name, and the preview becomes
        // visible.
        val u = upload(record("transfer"))
        u.v<Button>(R.id.btnShowKirimBuktiBayar).performClick()
        u.v<EditText>(R.id.editFotoBuktiBayar).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); settle()
        clickInDialog(SweetR.id.confirm_button)
        val pick = shadowOf(u).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File.createTempFile("galeri", ".jpg").apply { writeBytes("foto".toByteArray()) }
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))); settle()
        assertEquals("Foto-Bukti-Bayar.jpg", u.v<EditText>(R.id.editFotoBuktiBayar).text.toString())
        assertEquals(View.VISIBLE, u.v<View>(R.id.imgBuktiBayar).visibility)
    }

    @Test
    fun unpaidRecordsOfAUserOpenTheirUploadAndReloadOnSwipe() {
        // Lists the chosen user's unpaid records. Setting the transfer record's verif to Y and
        // then refreshing empties the list and shows the not-found toast.
        loginAs("1")
        val b = Robolectric.buildActivity(APSBayarActivity::class.java).setup().get()
        settle()
        b.v<EditText>(R.id.editPenggunaAppointmentAPS).performClick(); pickRow()
        val list = b.v<RecyclerView>(R.id.recyclerAPSBayar)
        assertEquals(listOf("12-02-2024 Rapid Test Antigen Rp 95.000 Menunggu Verifikasi"), rows(list))
        record("transfer")["verif"] = "Y"
        // setRefreshing does not call the listener, so the private mListener field is read by
        // reflection to fire a swipe. A renamed field in the library would break this.
        val swipe = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (swipe.get(b.v(R.id.swipeAPSBayar)) as SwipeRefreshLayout.OnRefreshListener).onRefresh(); settle()
        assertEquals("Data pemeriksaan tidak ditemukan", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter!!.itemCount)
        // The option button leads to the history screen.
        b.v<View>(R.id.btnOption).performClick()
        assertEquals(APSHistoryActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun paidRecordsOpenTheirDetailWhereCashHidesTheProof() {
        // History lists the cash record that is already Selesai. Its detail hides the account,
        // proof card, notice and send button, and the QR button shows a dialog whose image has a
        // drawable.
        loginAs("1")
        val h = Robolectric.buildActivity(APSHistoryActivity::class.java).setup().get()
        settle()
        h.v<EditText>(R.id.editPenggunaAppointmentAPS).performClick(); pickRow()
        val list = h.v<RecyclerView>(R.id.recyclerAPSBayar)
        assertEquals(listOf("05-01-2024 GeNose C19 Rp 40.000 Selesai"), rows(list))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail is built from the exact intent the list started, so it receives the list's
        // extras.
        val detail = Robolectric.buildActivity(APSUploadActivity::class.java, shadowOf(h).nextStartedActivity).setup().get()
        listOf(R.id.linearRekeningApsUpload, R.id.cardBuktiBayarAps, R.id.perhatianBayarAPS, R.id.btnShowKirimBuktiBayar)
            .forEach { assertEquals(View.GONE, detail.v<View>(it).visibility) }
        assertEquals("Bayar di tempat", detail.v<TextView>(R.id.textJenisBayarAps).text.toString())
        assertEquals("Selesai", detail.v<TextView>(R.id.textVerifDetailGenose).text.toString())
        detail.v<Button>(R.id.qrCodeDetailGenose).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<android.widget.ImageView>(R.id.qrImage).drawable != null)
    }
}

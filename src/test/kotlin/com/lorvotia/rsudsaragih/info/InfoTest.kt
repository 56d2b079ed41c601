/*
 * Checks the information screens (news, facilities, free beds and social links) against lists held
 * by the stub server, and defines top-level helpers that LiveQueueTest in this package also uses.
 * Each test builds an activity with Robolectric and waits with load() for its delayed request and
 * reply. It then reads the rendered RecyclerView rows through rows(), or single views through
 * text(). Several tests change the server's data first, by clearing a list, editing a field or
 * forcing an HTTP status, and do so before the activity is built, so the screen's first request
 * already sees the change.
 */
package com.lorvotia.rsudsaragih.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.DetailFasilitasActivity
import com.lorvotia.rsudsaragih.view.activities.kamar_kosong.KamarKosongActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.activities.news.DetailNewsFragment
import com.lorvotia.rsudsaragih.view.activities.news.NewsActivity
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapActivity
import com.lorvotia.rsudsaragih.view.fragments.sosmed.SosmedFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.beds
import stubserver.facilities
import stubserver.news

/** The texts of the given views in each row the list shows. */
fun rows(list: RecyclerView, vararg ids: Int): List<List<String>> {
    // List rows are only created and bound after a measure and layout pass, so this forces one:
    // 720 pixels wide and up to 4000 tall. A list taller than that would yield fewer rows than it
    // has items.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 720, 4000)
    // Returns one inner list per laid-out child, with the text of each requested id in the order
    // given; a row lacking one of the ids throws when its text is read.
    return (0 until list.childCount).map { i -> ids.map { list.getChildAt(i).findViewById<TextView>(it).text.toString() } }
}

/**
 * Text of one TextView found under view; passing the window's decor view searches the whole
 * screen.
 */
fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

/** Lets a screen's delayed request (1-1.5 s) go and its reply arrive, with time to spare for a cold start. */
fun ServerTest.load() = settle(120)

/** News, facilities, free beds and the social media links. */
class InfoTest : ServerTest() {

    @Test
    fun newsListsEachItemAndOpensItsWholeTextWhichARotationKeeps() {
        // The controller is kept so that the activity can be recreated later, as a rotation would.
        val controller = Robolectric.buildActivity(NewsActivity::class.java).setup()
        val activity = controller.get()
        load()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerNews)
        val shown = rows(list, R.id.textJudulNews, R.id.textTgl, R.id.textIsi)
        // Only title and formatted date are compared exactly for the first row; the body is
        // checked by its start below.
        assertEquals(listOf("Jam Besuk Pasien Rawat Inap", "02 Mei 2024, 08:30"), shown[0].take(2))
        // One row per news item, which holds only because rows() laid out the whole list.
        assertEquals(server.news.size, shown.size)
        assertEquals(true, shown[0][2].startsWith("Jam besuk pasien rawat inap pukul 11.00-13.00"))

        // Tapping the second row shows that item's detail as a fragment tagged said inside the
        // same activity.
        list.getChildAt(1).performClick()
        settle(5)
        val detail = activity.supportFragmentManager.findFragmentByTag("said") as DetailNewsFragment
        assertEquals("Vaksinasi Anak Gratis", text(detail.requireView(), R.id.titleInformation))
        assertEquals("20 April 2024, 09:00", text(detail.requireView(), R.id.dateInformation))
        val web = detail.requireView().findViewById<WebView>(R.id.contentInformation)
        // The body is HTML loaded into the WebView with loadDataWithBaseURL; the shadow records
        // the last data string passed.
        assertEquals("<p>Vaksinasi anak gratis setiap Sabtu di Poli Anak.</p>", shadowOf(web).lastLoadDataWithBaseURL.data)

        // recreate() destroys and rebuilds the activity; the fragment manager must restore the
        // detail fragment under the same tag with the same item.
        controller.recreate()
        val again = controller.get().supportFragmentManager.findFragmentByTag("said") as DetailNewsFragment
        assertEquals("Vaksinasi Anak Gratis", text(again.requireView(), R.id.titleInformation))
    }

    @Test
    fun noNewsSaysSo() {
        // Emptied before the activity starts, so its first request gets an empty list.
        server.news.clear()
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        load()
        assertEquals("Berita tidak ditemukan", text(activity.window.decorView, R.id.textMessage))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearKosong).visibility)
        // An empty list is not an error, so the refresh button stays hidden, unlike the HTTP 500
        // case in bedsFailureShowsItsMessageAndRetries.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnRefresh).visibility)
    }

    @Test
    fun facilityOpensItsDetailWithTheWholeText() {
        // The second facility gets text containing a colon, a percent sign and a hash; the
        // assertion below requires it to reach the WebView character for character.
        server.facilities[1]["KETERANGAN"] = "<p>Pemeriksaan darah, urine dan GeNose: diskon 50% untuk pasien #1.</p>"
        val activity = Robolectric.buildActivity(RawatInapActivity::class.java).setup().get()
        load()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerRawat)
        assertEquals(listOf("IGD 24 Jam", "Laboratorium", "Radiologi"), rows(list, R.id.textJudulNews).map { it[0] })

        list.getChildAt(1).performClick()
        // The tap starts the detail screen by intent, and the test builds that activity from the
        // same intent to see what it renders.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailFasilitasActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(DetailFasilitasActivity::class.java, intent).setup().get()
        assertEquals("Laboratorium", text(detail.window.decorView, R.id.titleInformation))
        assertEquals("<p>Pemeriksaan darah, urine dan GeNose: diskon 50% untuk pasien #1.</p>",
            shadowOf(detail.findViewById<WebView>(R.id.contentInformation)).lastLoadDataWithBaseURL.data)
        // The photo path travels to the detail screen as the foto extra.
        assertEquals("images/fasilitas/lab.jpg", intent.getStringExtra("foto"))
    }

    @Test
    fun freeBedsPerUnit() {
        val activity = Robolectric.buildActivity(KamarKosongActivity::class.java).setup().get()
        load()
        // Four columns per unit: name, availability, free rooms and total rooms.
        val shown = rows(activity.findViewById(R.id.recyclerKamarKosong), R.id.textNamaKamar, R.id.textKetersediaanKamar, R.id.textKamarTersedia, R.id.textTotalKamar)
        assertEquals(listOf("Ruang Mawar (VIP)", "Tersedia", "3", "10"), shown[0])
        // A unit with 0 free rooms reads Penuh, while one with free rooms reads Tersedia.
        assertEquals(listOf("Ruang Melati (Kelas I)", "Penuh", "0", "12"), shown[1])
    }

    @Test
    fun noBedListSaysNoData() {
        server.beds.clear()
        val activity = Robolectric.buildActivity(KamarKosongActivity::class.java).setup().get()
        load()
        // The expected text comes from a string resource, so it is read with getString rather than
        // written as a literal.
        assertEquals(activity.getString(R.string.dataTidakTersedia), text(activity.window.decorView, R.id.textMessage))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearKosong).visibility)
    }

    @Test
    fun bedsFailureShowsItsMessageAndRetries() {
        // Every request is answered with HTTP 500 until forcedCode is set back to null.
        server.forcedCode = 500
        val activity = Robolectric.buildActivity(KamarKosongActivity::class.java).setup().get()
        load()
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", text(activity.window.decorView, R.id.textMessage))
        val retry = activity.findViewById<View>(R.id.btnRefresh)
        assertEquals(View.VISIBLE, retry.visibility)

        // Cleared before tapping retry, so the second request succeeds and the empty-state panel
        // must hide again.
        server.forcedCode = null
        retry.performClick()
        load()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearKosong).visibility)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recyclerKamarKosong).adapter!!.itemCount)
    }

    @Test
    fun socialMediaLinkOpensInTheBrowser() {
        val main = Robolectric.buildActivity(MbiActivity::class.java).setup().get()
        load()
        // The social links live in a SosmedFragment held by the home fragment's child fragment
        // manager, so the lookup goes through the home fragment, not the activity.
        main.findViewById<View>(R.id.cardSosmed).performClick()
        settle(2)
        val home = main.supportFragmentManager.findFragmentById(R.id.container)!!
        val sosmed = home.childFragmentManager.findFragmentByTag("Sosmed") as SosmedFragment
        sosmed.requireView().findViewById<View>(R.id.btnInstagram).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The browser intent must carry the Instagram address from the string resource, parsed as
        // a Uri.
        assertEquals(Uri.parse(main.getString(R.string.urlInstagram)), intent.data)
    }
}

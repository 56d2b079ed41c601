/*
 * Tests SplashActivity, MbiActivity's bottom tabs and HomeFragment against the HospitalServer.
 * start() builds the main activity and settles 60 rounds instead of settle's default 40, giving
 * the first-load requests more time. select() only idles the looper after switching tabs. Session
 * tests change the server's users or tokens before start() to see which session the app keeps,
 * replaces or ends. Failure tests use forcedCode, an emptied news list or a stopped server.
 */
package com.lorvotia.rsudsaragih.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.Gson
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.view.activities.SplashActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentBPJSActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSBayarActivity
import com.lorvotia.rsudsaragih.view.activities.jadwal_dokter.JadwalDokterActivity
import com.lorvotia.rsudsaragih.view.activities.kamar_kosong.KamarKosongActivity
import com.lorvotia.rsudsaragih.view.activities.live_antrian.LiveAntrianActivity
import com.lorvotia.rsudsaragih.view.activities.login.LoginActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.activities.news.NewsActivity
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapActivity
import com.lorvotia.rsudsaragih.view.fragments.home.HomeFragment
import com.lorvotia.rsudsaragih.view.fragments.order_proccess.OrderProccessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.news
import java.time.Duration

/** The start, the main screen's tabs and the home tab, against the server's stand-in. */
class HomeTest : ServerTest() {
    private lateinit var main: MbiActivity

    private fun start(): MbiActivity {
        main = Robolectric.buildActivity(MbiActivity::class.java).setup().get()
        settle(60)
        return main
    }

    private fun view(id: Int): View = main.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * The fragment in R.id.container, which is the tab being shown.
     */
    private fun tab(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)
    private fun sweet() = ShadowDialog.getLatestDialog() as SweetAlertDialog
    /**
     * Consumes the next started intent, so each call sees a new one, or null when nothing was
     * started.
     */
    private fun opened() = shadowOf(main).nextStartedActivity?.component?.className
    /**
     * The adapter's item count, not the number of rows laid out on screen.
     */
    private fun newsShown(): Int = (view(R.id.recyclerHome) as RecyclerView).adapter!!.itemCount
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun select(item: Int) { (view(R.id.nav_view) as BottomNavigationView).selectedItemId = item; idle() }

    @Test
    fun splashShowsTheVersionThenOpensTheHomeTab() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        assertEquals("Versi 1.1.4", splash.findViewById<TextView>(R.id.textAppVersion).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MbiActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        start()
        assertTrue(tab() is HomeFragment)
    }

    @Test
    fun loggedOutTheOrderTabAsksForLoginAndTheProfileTabOpensIt() {
        start()
        assertEquals(View.VISIBLE, view(R.id.btnMasukHome).visibility)
        select(R.id.navigation_order)
        assertEquals("Anda harus login terlebih dahulu", sweet().contentText)
        assertTrue(tab() is HomeFragment)
        select(R.id.navigation_profile)
        assertEquals(LoginActivity::class.java.name, opened())
        view(R.id.btnMasukHome).performClick()
        assertEquals(LoginActivity::class.java.name, opened())
    }

    @Test
    fun backFromAnotherTabGoesHomeAndTwoBacksLeave() {
        loginAs("1")
        start()
        select(R.id.navigation_order)
        assertTrue(tab() is OrderProccessFragment)
        main.onBackPressed()
        idle()
        assertTrue(tab() is HomeFragment)
        main.onBackPressed()
        assertEquals("Tekan sekali lagi untuk keluar!", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun loggedInHomeGreetsTheUserAndShowsBedsNewsAndKeepsTheApsNote() {
        loginAs("1")
        start()
        assertEquals("Halo, Budi Santoso", text(R.id.textUserHome))
        assertEquals(View.GONE, view(R.id.btnMasukHome).visibility)
        assertEquals("12 kamar kosong tersedia", text(R.id.textKamarHome))
        assertTrue(sessionPref.messageAPS()!!.startsWith("Pengambilan sampel APS"))
        assertEquals(3, newsShown())
        val list = view(R.id.recyclerHome) as RecyclerView
        // Laid out by hand so the first row exists as a child that can be clicked.
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        list.getChildAt(0).performClick()
        idle()
        assertTrue(tab()!!.childFragmentManager.findFragmentByTag("said")!!.isAdded)
    }

    @Test
    fun theSessionCheckStoresTheAccountsMasterUser() {
        loginAs("1")
        server.users[0]["NAMA"] = "Budi Santoso Saragih"
        start()
        assertEquals("Budi Santoso Saragih", Gson().fromJson(sessionPref.session(), Login::class.java).nama)
    }

    @Test
    fun aSessionTheServerDoesNotKnowIsKept() {
        loginAs("1")
        server.tokens.clear()
        server.users[0]["NAMA"] = "Budi Santoso Saragih"
        start()
        assertEquals("Budi Santoso", Gson().fromJson(sessionPref.session(), Login::class.java).nama)
        assertTrue(sessionPref.isLogin())
    }

    @Test
    fun aSessionWithoutTokenEndsWithItsMessage() {
        sessionPref.isLogin(true)
        sessionPref.session(Gson().toJson(server.users[0]))
        start()
        assertEquals("Sesi Anda telah berakhir\nSilahkan masuk kembali", sweet().contentText)
        assertFalse(sessionPref.isLogin())
    }

    @Test
    fun anIncompleteProfileAsksToCompleteIt() {
        // Set before loginAs, so the stored session carries FLAG_LENGKAP "N" as well.
        server.users[0]["FLAG_LENGKAP"] = "N"
        loginAs("1")
        start()
        assertEquals("Lengkapi Profile untuk melanjutkan", sweet().contentText)
    }

    @Test
    fun everyHomeCardOpensItsScreen() {
        loginAs("1")
        start()
        mapOf(R.id.cardLiveAntrian to LiveAntrianActivity::class.java, R.id.cardFasilitas to RawatInapActivity::class.java,
            R.id.cardKamarKosong to KamarKosongActivity::class.java, R.id.cardJadwalDokter to JadwalDokterActivity::class.java,
            R.id.btnInformasi to NewsActivity::class.java).forEach { (card, screen) ->
            view(card).performClick()
            assertEquals(screen.name, opened())
        }
        listOf(R.id.btnToAppointmentUmum to AppointmentActivity::class.java, R.id.btnToAppointmentBPJS to AppointmentBPJSActivity::class.java)
            .forEach { (button, screen) ->
                view(R.id.cardKunjungan).performClick()
                ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
                assertEquals(screen.name, opened())
            }
        listOf(R.id.btnToAppointmentUmum to APSActivity::class.java, R.id.btnToAppointmentBPJS to APSBayarActivity::class.java)
            .forEach { (button, screen) ->
                view(R.id.cardPendaftaranAPS).performClick()
                ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
                assertEquals(screen.name, opened())
            }
        view(R.id.cardSosmed).performClick()
        idle()
        assertTrue(tab()!!.childFragmentManager.findFragmentByTag("Sosmed")!!.isAdded)
    }

    @Test
    fun aFailedNewsListShowsItsMessageAndTheButtonReloads() {
        // With every request failing, the news area shows the server error and the bed text keeps
        // its default. After clearing forcedCode, the refresh button reloads both and hides
        // linearKosong.
        server.forcedCode = 500
        start()
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", text(R.id.textMessage))
        assertEquals("Informasi kamar kosong", text(R.id.textKamarHome))
        server.forcedCode = null
        view(R.id.btnRefresh).performClick()
        settle(60)
        assertEquals(View.GONE, view(R.id.linearKosong).visibility)
        assertEquals(3, newsShown())
        assertEquals("12 kamar kosong tersedia", text(R.id.textKamarHome))
    }

    @Test
    fun noNewsSaysSoAndASwipeReloads() {
        // The news is copied before clearing so it can be put back; the swipe is fired through the
        // private mListener field.
        val news = server.news.toList()
        server.news.clear()
        start()
        assertEquals("Berita tidak ditemukan", text(R.id.textMessage))
        server.news.addAll(news)
        val swipe = view(R.id.swipeHome) as SwipeRefreshLayout
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle(60)
        assertEquals(3, newsShown())
    }

    @Test
    fun aServerThatDoesNotAnswerAsksToCheckTheConnection() {
        // A stopped server gives no answer at all, so the message is the noInternet string and the
        // refresh button is shown.
        server.stop()
        start()
        assertEquals(main.getString(R.string.noInternet), text(R.id.textMessage))
        assertEquals(View.VISIBLE, view(R.id.btnRefresh).visibility)
    }
}

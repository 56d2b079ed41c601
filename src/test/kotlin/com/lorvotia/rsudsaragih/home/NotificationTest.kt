/*
 * Checks three notification paths against the stub server that ServerTest provides: storing the
 * Firebase device token on a user's record, handling incoming push messages, and the version check
 * on the main screen. Each test either resolves FirebaseIDViewModel from Koin or builds activities
 * and services with Robolectric, then calls settle() so queued requests and replies finish before
 * it asserts. The push test loops over one message per type. For each message it opens the main
 * activity from the notification's own content intent, so routing is checked with exactly the
 * intent a tap would deliver. The update test asserts different outcomes for debug and other build
 * types.
 */
package com.lorvotia.rsudsaragih.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.lorvotia.rsudsaragih.BuildConfig
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.service.MessagingService
import com.lorvotia.rsudsaragih.utils.paramFire
import com.lorvotia.rsudsaragih.view.activities.DetailActivity
import com.lorvotia.rsudsaragih.view.activities.history.HistoryFinishActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.activities.news.NewsActivity
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapActivity
import com.lorvotia.rsudsaragih.view.fragments.order_proccess.OrderProccessFragment
import com.lorvotia.rsudsaragih.view.view_model.FirebaseIDViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.appVersion

/** The device token, push messages and the update prompt. */
class NotificationTest : ServerTest() {

    /**
     * Resolved from Koin's global container on each call, so the test uses the app's own Koin
     * definition instead of building the view model here.
     */
    private fun firebaseID() = GlobalContext.get().get<FirebaseIDViewModel>()

    @Test
    fun theDeviceTokenIsSentWithTheUserId() {
        assertNotNull(FirebaseInstanceId.getInstance())
        val vm = firebaseID()
        // paramFire gets the user ID first and the token second; the assertion below expects the
        // token on the first stored user's ID_FIREBASE field.
        vm.send(paramFire(listOf("1", "device-token-1")))
        settle()
        // event holds the result the view model posted; !! fails the test outright if nothing was
        // posted by the time settle() returns.
        assertEquals(true, vm.event.value!!.isSuccess)
        assertEquals("device-token-1", server.users[0]["ID_FIREBASE"])
    }

    @Test
    fun aTokenForAnUnknownUserGetsTheServersMessage() {
        val vm = firebaseID()
        // ID 99 is not a user on the stub server, so the reply is a failure, and the server's own
        // message must reach the event.
        vm.send(paramFire(listOf("99", "device-token-1")))
        settle()
        assertEquals(false, vm.event.value!!.isSuccess)
        assertEquals("Pengguna tidak ditemukan", vm.event.value!!.message)
    }

    @Test
    fun aPushMessageOfEachTypeIsKeptShownAndOpensItsScreen() {
        loginAs("1")
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each entry pairs a message type with the check to run on the main activity opened from
        // that notification; the second argument is the JSON payload sent in the message's data
        // field.
        val routes: Map<String, (MbiActivity, String) -> Unit> = mapOf(
            "news" to { main, _ -> assertEquals(NewsActivity::class.java.name, opened(main)) },
            "fasilitas" to { main, _ -> assertEquals(RawatInapActivity::class.java.name, opened(main)) },
            "appointment" to { main, _ -> assertTrue(tab(main) is OrderProccessFragment) },
            "pembatalan" to { main, item ->
                assertTrue(tab(main) is OrderProccessFragment)
                // For a cancellation the main screen also starts the history screen; building that
                // screen from the started intent shows whether it forwards the same payload to the
                // detail screen under the data extra.
                val history = Robolectric.buildActivity(HistoryFinishActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
                val detail = shadowOf(history).nextStartedActivity
                assertEquals(DetailActivity::class.java.name, detail.component!!.className)
                assertEquals(item, detail.getStringExtra("data"))
            }
        )
        // The notification count is checked for zero at the end of each pass, so every pass starts
        // with no notifications showing.
        routes.forEach { (type, check) ->
            val item = """{"ID":"7","type":"$type"}"""
            // The payload travels only in the data fields, which the service reads by the keys
            // type, data, title and body.
            val message = RemoteMessage.Builder("saragih@fcm.googleapis.com")
                .addData("type", type).addData("data", item).addData("title", "Info $type").addData("body", "Isi $type").build()
            // The message is handed straight to the service that Robolectric created and started,
            // with no FCM connection involved.
            Robolectric.setupService(MessagingService::class.java).onMessageReceived(message)
            // The service must record both the type and the raw payload in the session
            // preferences.
            assertEquals(type, sessionPref.typeNotif())
            assertEquals(item, sessionPref.dataNotif())
            // last() picks this pass's notification, because the previous pass ended with none
            // left.
            val shown = shadowOf(manager).allNotifications.last()
            assertEquals("Info $type", shadowOf(shown).contentTitle)
            // savedIntent reads back the intent wrapped in the PendingIntent, so the activity is
            // launched exactly as a tap would launch it.
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals(MbiActivity::class.java.name, opens.component!!.className)

            val main = Robolectric.buildActivity(MbiActivity::class.java, opens).setup().get()
            check(main, item)
            // Opening the main activity from a notification must leave no notification on the
            // manager.
            assertEquals(0, shadowOf(manager).allNotifications.size)
        }
    }

    /**
     * Fragment currently in the main activity's container, or null if none is shown.
     */
    private fun tab(main: MbiActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)
    /**
     * Class name of the next activity the main screen started; !! fails the test if that intent
     * names no component.
     */
    private fun opened(main: MbiActivity) = shadowOf(main).nextStartedActivity.component!!.className

    @Test
    fun aNewerVersionOnTheServerPromptsAnUpdateOutsideDebugBuilds() {
        // The stub server reports this version string to the app at startup.
        server.appVersion = "1.10.0" // after 1.1.4 (and 1.9), part by part
        val main = Robolectric.buildActivity(MbiActivity::class.java).setup().get()
        settle()
        // Only a SweetAlertDialog with exactly this text counts, so other dialogs shown at startup
        // neither satisfy nor break the check.
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<SweetAlertDialog>().firstOrNull { it.contentText == "Versi baru tersedia" }
        // Debug builds must not show the prompt, so one test asserts its absence there and the
        // whole confirm path for any other build type.
        if (BuildConfig.BUILD_TYPE == "debug") {
            assertNull(prompt)
        } else {
            // Confirming must start an ACTION_VIEW intent for the app's store page.
            prompt!!.findViewById<View>(R.id.confirm_button).performClick()
            val store = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.lorvotia.rsudsaragih", store.dataString)
        }
    }
}

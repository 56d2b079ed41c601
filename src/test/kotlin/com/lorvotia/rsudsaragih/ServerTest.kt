package com.lorvotia.rsudsaragih

import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.data.local.SessionPref
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.HospitalServer
import java.net.URI
import java.time.Duration

/**
 * Runs each test against a fresh hospital server stand-in on BuildConfig's address (two Maven runs
 * at once need their own: -Dserver.url=http://localhost:PORT/); the app's own
 * Application has started Koin, which is stopped after the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: HospitalServer

    @Before
    fun startServer() {
        server = HospitalServer(URI(BuildConfig.BASE_URL).port).start()
    }

    @After
    fun stopServer() {
        stopKoin()
        server.stop()
    }

    val sessionPref: SessionPref get() = SessionPref.instance(RuntimeEnvironment.getApplication())

    /** Lets the requests in flight finish and their results reach the main thread. */
    fun settle(rounds: Int = 40) {
        repeat(rounds) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Logs in the way LoginViewModel stores a session, as the server's user with this ID. */
    fun loginAs(userId: String) {
        val user = server.users.first { it["ID"] == userId }
        val token = "token-$userId"
        server.tokens[token] = userId
        user["TOKEN"] = token
        sessionPref.isLogin(true)
        sessionPref.session(Gson().toJson(user))
        sessionPref.token(Base64.encode(token.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8))
    }
}

/*
 * Checks BPJS card numbers in PengecekanBPJSActivity against the stub server's BPJS data. Each
 * check builds a fresh activity, types the number and taps the button.
 */
package com.lorvotia.rsudsaragih.profile

import android.view.View
import com.lorvotia.rsudsaragih.view.activities.bpjs.PengecekanBPJSActivity
import kotlinx.android.synthetic.main.activity_pengecekan_bpjs.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** PengecekanBPJSActivity: a member's status from the server's BPJS data. */
class BpjsCheckTest : AccountTest() {
    /**
     * Returns the activity so a test can read its views after the reply.
     */
    private fun check(no: String) = Robolectric.buildActivity(PengecekanBPJSActivity::class.java).setup().get().apply {
        edtNomorBpjs.setText(no)
        btnBpjs.performClick()
        settle()
    }

    @Test
    fun aMemberShowsItsStatus() {
        val a = check("0001234567893")
        assertEquals(View.VISIBLE, a.linearText.visibility)
        assertEquals("Status : TIDAK AKTIF KARENA PREMI", a.textStatusBpjs.text.toString())
    }

    @Test
    fun aShortOrUnknownNumberIsRefused() {
        // Twelve digits, one short of the thirteen that the accepted numbers have, are refused.
        check("000123456789")
        assertEquals("Nomor BPJS tidak sesuai", toast())
        val a = check("0009999999999")
        assertEquals("Nomor kartu 0009999999999 tidak terdaftar di BPJS Kesehatan", toast())
        assertEquals(View.GONE, a.linearText.visibility)
    }

    @Test
    fun noServerShowsTheConnectionText() {
        // Stopping the server before the request makes the check fail as a lost connection.
        server.stop()
        check("0001234567891")
        assertEquals("Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", toast())
    }
}

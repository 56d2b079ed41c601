/*
 * Checks login, registration of existing and new patients, password reset and password change
 * against the users, passwords and tokens held by the stub server. Extension helpers on
 * LoginActivity pick the login mode, fill fields, tap buttons and settle, so each test reads as a
 * sequence of user actions. Registration and reset show the new password in a snackbar.
 * snackPassword() reads it back, and the test then logs in with it on a fresh LoginActivity,
 * proving that the server stored it. notLogged() scans the log that Robolectric captures and
 * asserts that values such as the user's token or ID card number never appear in it.
 */
package com.lorvotia.rsudsaragih.login

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.change_pass.ChangePassActivity
import com.lorvotia.rsudsaragih.view.activities.login.LoginActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Login, registration of old and new patients, reset and change of password. */
class LoginTest : ServerTest() {
    /**
     * A getter, so the user is looked up in the current server's list on each access rather than
     * at construction.
     */
    private val budi get() = server.users.first { it["NO_RM"] == "000123" }

    /**
     * Each call builds a new LoginActivity, so a test can log in again after registration or a
     * reset without reusing the old screen's state.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.resetPopup(): View {
        // The reset popup is a fragment tagged ResetPassFragment; its view is returned so that the
        // test can fill it in.
        findViewById<TextView>(R.id.btnResetPassword).performClick()
        settle(2)
        return supportFragmentManager.findFragmentByTag("ResetPassFragment")!!.requireView()
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Logs in on the login screen; by 0 = RM number, 1 = phone. */
    private fun LoginActivity.login(by: Int, user: String, password: String): LoginActivity {
        // The spinner position decides whether editUsername is read as an RM number or as a phone
        // number.
        findViewById<Spinner>(R.id.spinnerLogin).setSelection(by)
        type(R.id.editUsername, user)
        type(R.id.editPassword, password)
        findViewById<Button>(R.id.btnMasuk).performClick()
        // Waits for the login reply, so the caller can check the toast, dialog or started activity
        // at once.
        settle()
        return this
    }

    /** Nothing the app wrote to the system log holds this text. */
    private fun notLogged(text: Any?) = assertTrue(ShadowLog.getLogs().none { it.msg.contains(text.toString()) })

    private fun LoginActivity.opensMain(): Intent {
        val started = shadowOf(this).nextStartedActivity
        // Safe calls turn a missing or component-less intent into an assertion failure showing
        // null instead of a bare exception.
        assertEquals(MbiActivity::class.java.name, started?.component?.className)
        return started
    }

    /**
     * Fails with a ClassCastException if the latest dialog is not a SweetAlertDialog.
     */
    private fun sweet() = ShadowDialog.getLatestDialog() as SweetAlertDialog
    private fun sweetTitle() = sweet().titleText

    /** The password at the end of the message shown in the login screen's snackbar. */
    private fun LoginActivity.snackPassword(): String {
        // The reply may take longer than one settle() on a cold run: wait for the snackbar, 5 s at most.
        repeat(200) { if (findViewById<TextView>(com.google.android.material.R.id.snackbar_text) == null) settle(1) }
        val text = findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
        // The snackbar text doubles as the assertion message, so a failure shows what the screen
        // actually said.
        assertTrue(text, text.startsWith("Pendaftaran berhasil, kata sandi Anda: ") || text.startsWith("Kata sandi baru Anda: "))
        // The password is taken as the last space-separated word, so it must contain no spaces.
        return text.substringAfterLast(" ")
    }

    @Test
    fun loginByRmStoresTheSessionAndOpensTheMainScreen() {
        val main = open().login(0, "000123", "rahasia1").opensMain()
        assertEquals("Selamat datang, Budi Santoso", ShadowToast.getTextOfLatestToast())
        assertTrue(sessionPref.isLogin())
        assertEquals(budi["ID"], sessionPref.idUser())
        // The session keeps the token Base64-encoded; decoded with default flags, it must be a key
        // in server.tokens that maps to this user's ID.
        assertEquals(budi["ID"], server.tokens[String(android.util.Base64.decode(sessionPref.token(), 0))])
        // The user's raw TOKEN field must not appear in any log message.
        notLogged(budi["TOKEN"])
        val home = Robolectric.buildActivity(MbiActivity::class.java, main).setup().get()
        settle()
        assertEquals("Halo, Budi Santoso", home.findViewById<TextView>(R.id.textUserHome).text.toString())
    }

    @Test
    fun emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        val activity = open()
        // With every field empty the username field gets an error set; the wrong-password login
        // follows on the same screen.
        activity.findViewById<Button>(R.id.btnMasuk).performClick()
        assertNotNull(activity.findViewById<EditText>(R.id.editUsername).error)
        // Mode 1 logs in by phone number, so the server's message names the phone number instead
        // of the RM number.
        activity.login(1, "081234567890", "salah")
        assertEquals("Nomor HP atau kata sandi salah", sweetTitle())
        assertEquals(false, sessionPref.isLogin())
    }

    @Test
    fun loginWithTheServerFailingOrStoppedTellsWhy() {
        server.forcedCode = 500
        open().login(0, "000123", "rahasia1")
        // A 500 reply gives the server-trouble message, while a stopped server gives the
        // connection message.
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", sweetTitle())
        server.stop()
        open().login(0, "000123", "rahasia1")
        assertEquals("Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", sweetTitle())
    }

    @Test
    fun oldPatientFoundByBirthDateAndRmRegistersAndLogsIn() {
        val activity = open()
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        settle(2)
        val birth = activity.supportFragmentManager.findFragmentByTag("RegisterPassFragment")!!.requireView()
        val date = birth.findViewById<EditText>(R.id.editTanggalLahir)
        // today's day and month, of 1970
        val today = Calendar.getInstance()
        // The date field starts at today's day and month in 1970: the day is unpadded, the month
        // is the short US-locale name, then comes the year.
        assertEquals("${today[Calendar.DAY_OF_MONTH]}-" + SimpleDateFormat("MMM-", Locale.US).format(today.time) + "1970", date.text.toString())

        date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 7 is August and the field must read 17-Aug-1985.
        picker.datePicker.updateDate(1985, 7, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(1)
        assertEquals("17-Aug-1985", date.text.toString())

        // No patient has RM 000999, so the search ends in a toast instead of a dialog.
        birth.findViewById<EditText>(R.id.editNoRekamMedis).setText("000999")
        birth.findViewById<Button>(R.id.btnCariNomorAnggota).performClick()
        settle()
        assertEquals("Data pasien tidak tersedia", ShadowToast.getTextOfLatestToast())

        birth.findViewById<EditText>(R.id.editNoRekamMedis).setText("000456")
        birth.findViewById<Button>(R.id.btnCariNomorAnggota).performClick()
        settle()
        assertEquals("Data ditemukan", sweetTitle())
        // Confirming the found patient sends the registration, whose reply carries the new
        // password.
        sweet().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        settle()
        val password = activity.snackPassword()
        // Registration sets FLAG_LENGKAP to Y on the existing record.
        assertEquals("Y", server.users.first { it["NO_RM"] == "000456" }["FLAG_LENGKAP"])
        // The registered patient's ID card number must not appear in any log message.
        notLogged(server.users.first { it["NO_RM"] == "000456" }["NO_KTP"])
        open().login(0, "000456", password).opensMain()
    }

    @Test
    fun newPatientRegistersWithALongEnoughPhoneAndLogsIn() {
        val activity = open()
        activity.findViewById<Button>(R.id.btnRegister).performClick()
        settle(2)
        activity.supportFragmentManager.findFragmentByTag("RegisterPassFragment")!!.requireView().findViewById<Button>(R.id.btnPasienBaru).performClick()
        settle(2)
        val form = activity.supportFragmentManager.findFragmentByTag("RegBaruFragment")!!.requireView()
        form.findViewById<EditText>(R.id.editNamaLengkap).setText("Rina Marpaung")
        // 0812345 has exactly 7 digits, so the rule requiring more than 7 rejects it before any
        // dialog opens.
        form.findViewById<EditText>(R.id.editNomorHP).setText("0812345")
        form.findViewById<Button>(R.id.btnRegPasienBaru).performClick()
        assertEquals("Nomor telepon harus lebih dari 7 digit", ShadowToast.getTextOfLatestToast())

        form.findViewById<EditText>(R.id.editNomorHP).setText("081299887766")
        form.findViewById<EditText>(R.id.editNIKRegister).setText("1271016002950004")
        form.findViewById<Button>(R.id.btnRegPasienBaru).performClick()
        // The form asks for confirmation in a SweetAlertDialog before the registration request is
        // sent.
        sweet().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        settle()
        val password = activity.snackPassword()
        open().login(1, "081299887766", password).opensMain()
        // The new record must carry the typed name under the registered phone number.
        assertEquals("Rina Marpaung", server.users.first { it["NO_TELP"] == "081299887766" }["NAMA"])
    }

    @Test
    fun resetPasswordGivesANewPasswordThatLogsInAndRefusesAnUnknownNumber() {
        val activity = open()
        val popup = activity.resetPopup()
        val number = popup.findViewById<EditText>(R.id.editResetPassword)
        number.setText("000999")
        popup.findViewById<Button>(R.id.btnResetPassword).performClick()
        settle()
        val warning = ShadowDialog.getLatestDialog()
        // An unknown RM is answered with a plain dialog, which is dismissed with its yes button
        // before the next attempt on the same popup.
        assertEquals("Nomor RM tidak terdaftar", warning.findViewById<TextView>(R.id.textIsiDialog).text.toString())
        warning.findViewById<Button>(R.id.btnYesDialog).performClick()

        number.setText("000123")
        popup.findViewById<Button>(R.id.btnResetPassword).performClick()
        settle()
        val password = activity.snackPassword()
        // After a reset the old password must be refused.
        open().login(0, "000123", "rahasia1")
        assertEquals("Nomor RM atau kata sandi salah", sweetTitle())
        open().login(0, "000123", password).opensMain()
    }

    @Test
    fun resetPasswordWithTheServerFailingTellsWhy() {
        val activity = open()
        val popup = activity.resetPopup()
        popup.findViewById<EditText>(R.id.editResetPassword).setText("000123")
        // Set after filling the field and just before the tap, so only the reset request gets the
        // 500 reply.
        server.forcedCode = 500
        popup.findViewById<Button>(R.id.btnResetPassword).performClick()
        settle()
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textIsiDialog).text.toString())
        // A failed reset must leave the stored password as it was.
        assertEquals("rahasia1", server.passwords[budi["ID"]])
    }

    @Test
    fun changePasswordChecksConfirmationAndOldPassword() {
        loginAs(budi["ID"] as String)
        val screen = Robolectric.buildActivity(ChangePassActivity::class.java).setup().get()
        // Fills old, new and confirmation passwords, taps the change button and waits for the
        // outcome.
        fun change(old: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.editPassLama).setText(old)
            screen.findViewById<EditText>(R.id.editPassBaru).setText(new)
            screen.findViewById<EditText>(R.id.editConfirmPass).setText(confirm)
            screen.findViewById<Button>(R.id.btnUbahPassword).performClick()
            settle()
        }
        // A mismatched confirmation is reported even though the old password is correct.
        change("rahasia1", "baru123", "baru124")
        assertEquals("Kata sandi baru dan kata sandi konfirmasi tidak sama!", ShadowToast.getTextOfLatestToast())
        change("salah", "baru123", "baru123")
        assertEquals("Kata sandi lama salah", ShadowToast.getTextOfLatestToast())
        change("rahasia1", "baru123", "baru123")
        assertEquals("Kata sandi berhasil diubah", ShadowToast.getTextOfLatestToast())
        // A successful change closes the screen.
        assertTrue(screen.isFinishing)

        // The old password must stop working and the new one must log in.
        open().login(0, "000123", "rahasia1")
        assertEquals("Nomor RM atau kata sandi salah", sweetTitle())
        open().login(0, "000123", "baru123").opensMain()
    }
}

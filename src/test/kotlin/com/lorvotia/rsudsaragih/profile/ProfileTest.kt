/*
 * Tests the profile tab's ProfileFragment against the stub server. Before each test, the base
 * class AccountTest seeds a master user and a slave user under it into server.users and logs in as
 * the master. Its helpers act on the latest dialog, click list rows by their text, set dates in
 * the spinner date picker and read the last toast. ProfileTest hosts the fragment in a bare
 * AppCompatActivity and checks what each action leaves in the shared user maps, the session or the
 * next started activity.
 */
package com.lorvotia.rsudsaragih.profile

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.ServerTest
import com.lorvotia.rsudsaragih.view.activities.add_user.AddUserActivity
import com.lorvotia.rsudsaragih.view.activities.change_pass.ChangePassActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.fragments.profile.ProfileFragment
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Shared by the profile tests: an account with an added user, and picking from list dialogs. */
abstract class AccountTest : ServerTest() {
    /**
     * These are the same map objects added to server.users, so tests read saved fields straight
     * from them once the server has written into them.
     */
    lateinit var master: MutableMap<String, Any?>
    lateinit var slave: MutableMap<String, Any?>

    /**
     * NO_KTP and NO_RM end in the name's length: a 12-character name gives 12710112 and 000712.
     * The map is appended to server.users as it is built, with the extra entries already merged
     * in.
     */
    private fun user(nama: String, extra: Map<String, Any?>) = mutableMapOf<String, Any?>(
        "ID" to server.nextId(), "NAMA" to nama, "NO_KTP" to "127101${nama.length}", "NO_RM" to "0007${nama.length}",
        "NO_TELP" to "081200011122", "TANGGAL_LAHIR" to "01-Jan-1980", "ALAMAT_JALAN" to "Jl. Sudirman 1", "SEX" to "L",
        "KODE_POS" to "20111", "EMAIL" to "andi@mail.id", "STATUS_PERNIKAHAN" to "Menikah", "NAMA_SUKU" to "Batak",
        "NAMA_PEKERJAAN" to "Petani", "NAMA_PENDIDIKAN" to "SMA", "NAMA_KELURAHAN" to "Sei Agul", "NAMA_AGAMA" to "Islam"
    ).apply { putAll(extra); server.users.add(this) }

    @Before
    fun account() {
        master = user("Andi Saragih", mapOf("STATUS_USER" to "master", "USERNAME" to "andi"))
        slave = user("Sinta Saragih", mapOf("STATUS_USER" to "slave", "PARENT_USER" to master["ID"], "SEX" to "P", "EMAIL" to "sinta@mail.id"))
        // Only the master gets a password.
        server.passwords[master["ID"] as String] = "rahasia"
        loginAs(master["ID"] as String)
    }

    /**
     * Always the most recent dialog, so each helper acts on whatever opened last.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Clicks the row of the latest dialog's list that shows this text. */
    fun pick(text: String, list: Int = R.id.rvListDialog) {
        val rv = dialog().findViewById<RecyclerView>(list)
        // Measuring and laying out the list makes the RecyclerView create its row views; before
        // that childCount is 0 and no row could be found. A row matches when any TextView inside
        // it has exactly this text, and first throws when none does.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { row -> texts(row).contains(text) }.performClick()
        settle(4)
    }

    /**
     * Collects the text of every TextView under the view, depth first; leaf views that are not
     * TextViews add nothing.
     */
    fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

    fun pickDate(year: Int, month: Int, day: Int) {
        val picker = dialog() as DatePickerDialog
        // The picker is expected to open on the current month before any date is set.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.datePicker.month)
        // The month is 0-based here, as in Calendar.
        picker.datePicker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(2)
    }

    fun toast(): String = ShadowToast.getTextOfLatestToast().toString()
}

/** The profile tab: the form, the account's users, BPJS check, logout. */
class ProfileTest : AccountTest() {
    /**
     * Set by open() so tests can read the activities the host starts.
     */
    private lateinit var host: AppCompatActivity

    private fun open(): View {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow creates the fragment's view at once, so the form can be searched right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProfileFragment()).commitNow()
        settle()
        return host.findViewById(android.R.id.content)
    }

    /**
     * Opens the user filter and returns the dialog's rvListDialog list.
     */
    private fun View.pickUser(): View {
        editFilterPengguna.performClick()
        return dialog().findViewById(R.id.rvListDialog)
    }

    @Test
    fun theFormFillsFromTheFirstUserAndSavesWhatIsPicked() {
        val v = open()
        assertEquals("Andi Saragih", v.editNamaPasien.text.toString())
        v.editPekerjaan.performClick(); settle()
        dialog().findViewById<EditText>(R.id.editCariDialogDefault).setText("wira"); settle(2)
        assertEquals(1, dialog().findViewById<RecyclerView>(R.id.rvListDialog).adapter!!.itemCount)
        pick("Wiraswasta")
        v.editPendidikan.performClick(); settle(); pick("S1")
        v.editSukuRas.performClick(); settle(); pick("Melayu")
        v.editAgama.performClick(); settle(); pick("Katolik")
        v.editKelurahan.performClick()
        // Unlike in AddUserActivity, the village dialog here filters through the default search
        // field.
        dialog().findViewById<EditText>(R.id.editCariDialogDefault).setText("merah"); settle(); pick("Pasar Merah Barat")
        v.editTglLahir.performClick(); pickDate(1990, 2, 5)
        // An emptied address alone is enough to block the save.
        v.editAlamat.setText("")
        v.btnSimpan.performClick()
        assertEquals("Lengkapi data terlebih dahulu", toast())
        v.editAlamat.setText("Jl. Gatot Subroto 7")
        v.btnSimpan.performClick(); settle()
        assertEquals("Data berhasil disimpan", toast())
        // (1990, 2, 5) is stored as 05-Mar-1990, and a complete save also sets FLAG_LENGKAP to Y
        // on the master.
        assertEquals(listOf("Wiraswasta", "S1", "Melayu", "Katolik", "Pasar Merah Barat", "05-Mar-1990", "Jl. Gatot Subroto 7", "Y"),
            listOf("NAMA_PEKERJAAN", "NAMA_PENDIDIKAN", "NAMA_SUKU", "NAMA_AGAMA", "NAMA_KELURAHAN", "TANGGAL_LAHIR", "ALAMAT_JALAN", "FLAG_LENGKAP").map { master[it] })
    }

    @Test
    fun pickingAnAddedUserFillsTheFormAndSavesItsOwnFields() {
        // Set before open() so the new phone number is already in the user list when the fragment
        // loads it.
        slave["NO_TELP"] = "081377788899"
        val v = open()
        v.pickUser(); pick("Sinta Saragih")
        assertEquals("Sinta Saragih", v.editNamaPasien.text.toString())
        // The form shows the number without its leading 0, while the save below writes it back
        // with the 0.
        assertEquals("81377788899", v.editTeleponPasien.text.toString())
        // The username field is hidden for an added user.
        assertEquals(View.GONE, v.editUsernamePasien.visibility)
        v.btnSimpan.performClick(); settle()
        assertEquals(listOf("Sinta Saragih", slave["NO_KTP"], "sinta@mail.id", "Jl. Sudirman 1", "081377788899"),
            listOf("NAMA", "NO_KTP", "EMAIL", "ALAMAT_JALAN", "NO_TELP").map { slave[it] })
    }

    @Test
    fun aStoredPatientWaitsForTheUserListBeforeTheFormFills() {
        // The stored patient does not override the form, which still fills from the first user of
        // the list.
        sessionPref.pasien("""{"NAMA":"Siti Aminah","NORM":"000456"}""")
        assertEquals("Andi Saragih", open().editNamaPasien.text.toString())
    }

    @Test
    fun deletingAUserAsksFirstThenTheListReloads() {
        val v = open()
        // Child 1 is the second row, the slave, since the master is listed first.
        val row = v.pickUser().let { it.measure(0, 0); it.layout(0, 0, 1000, 3000); (it as RecyclerView).getChildAt(1) }
        row.findViewById<View>(R.id.btnHapusItem).performClick()
        // Nothing is deleted until the confirm button is pressed.
        assertTrue(server.users.contains(slave))
        dialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick(); settle()
        assertFalse(server.users.contains(slave))
        // Reopening the filter shows the reloaded list, which now holds only the master.
        assertEquals(1, v.pickUser().let { it as RecyclerView }.adapter!!.itemCount)
        dialog().findViewById<View>(R.id.btn_tambah_dialog).performClick()
        assertEquals(AddUserActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun bpjsCheckFillsTheMembersDataOrShowsTheServersMessage() {
        val v = open()
        v.editNoBpjsPasien.setText("0001234567891")
        v.cardCekBpjs.performClick(); settle()
        // The values for this number come from the stub server's BPJS data and replace the name,
        // KTP number, birth date and status shown in the form.
        assertEquals(listOf("Rina Hutapea", "1271014505880002", "05-May-1988", "Status = AKTIF"),
            listOf(v.editNamaPasien, v.editNoKtpPasien, v.editTglLahir, v.textStatusBpjs).map { it.text.toString() })
        assert(v.radioPerempuan.isChecked)
        v.editNoBpjsPasien.setText("0009999999999")
        v.cardCekBpjs.performClick(); settle()
        assertEquals("Nomor kartu 0009999999999 tidak terdaftar di BPJS Kesehatan", toast())
    }

    @Test
    fun logoutTellsTheServerClearsTheSessionAndOpensTheMainScreen() {
        val v = open()
        v.btnOption.performClick()
        assertEquals(ChangePassActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        v.btnLogout.performClick(); settle(); settle()
        // The server no longer holds any token that maps to the master.
        assertFalse(server.tokens.containsValue(master["ID"]))
        assertFalse(sessionPref.isLogin())
        assertEquals(MbiActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aServerErrorOnSaveIsShown() {
        val v = open()
        // Forces the server's reply code, so the save meets a 500.
        server.forcedCode = 500
        v.btnSimpan.performClick(); settle()
        assertEquals("Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", toast())
    }
}

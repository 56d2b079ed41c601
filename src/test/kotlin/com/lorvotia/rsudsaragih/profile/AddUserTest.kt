/*
 * Drives AddUserActivity under Robolectric against the stub server, with the account from
 * AccountTest already seeded and logged in. One test fills the new-patient form through its list
 * and date dialogs. Another finds an existing patient in PasienLamaActivity and comes back to the
 * form. The last drops a stored patient. Saved results are read back from the last map in
 * server.users.
 */
package com.lorvotia.rsudsaragih.profile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.view.activities.add_user.AddUserActivity
import com.lorvotia.rsudsaragih.view.activities.pasien_lama.PasienLamaActivity
import kotlinx.android.synthetic.main.activity_add_user.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Adding a user to the account: a new patient, or an old one found by PasienLamaActivity. */
class AddUserTest : AccountTest() {
    /**
     * Lazy, so the activity is created at the first controller use. By then account() has logged
     * in, and anything a test put in sessionPref beforehand is already stored.
     */
    private val controller by lazy { Robolectric.buildActivity(AddUserActivity::class.java).setup() }
    /**
     * A getter, so it reads the list again on each use; a saved user is expected to be appended at
     * the end of server.users.
     */
    private val added get() = server.users.last()

    @Test
    fun aNewPatientIsCheckedThenAddedUnderTheAccount() {
        val a = controller.get()
        a.cardPasienbaru.performClick()
        assertEquals(View.VISIBLE, a.linearPasienBaru.visibility)
        a.btnSimpan.performClick()
        assertEquals("Pilih Jenis Kelamin", toast())
        // Saving is refused twice: first while no sex radio is checked, then while the other
        // fields are still empty.
        a.radioPerempuan.isChecked = true
        a.btnSimpan.performClick()
        assertEquals("Lengkapi data terlebih dahulu", toast())
        a.editPekerjaan.performClick(); settle()
        dialog().findViewById<EditText>(R.id.editCariDialogDefault).setText("tani"); settle(4)
        // Typing the search text narrows the occupation list to a single row.
        assertEquals(1, dialog().findViewById<RecyclerView>(R.id.rvListDialog).adapter!!.itemCount)
        pick("Petani")
        a.editKelurahan.performClick()
        // The village dialog searches with its own field and button, and its results land in
        // rvListDialogCari rather than the default list, which is why pick is given that id.
        dialog().findViewById<EditText>(R.id.editCariDialogCari).setText("agul")
        dialog().findViewById<View>(R.id.btnCariDialogCari).performClick(); settle()
        pick("Sei Agul", R.id.rvListDialogCari)
        // The month is 0-based: (2015, 6, 1) is 1 July 2015, stored as 01-Jul-2015.
        a.editTglLahir.performClick(); pickDate(2015, 6, 1)
        listOf(a.editEmailPasien to "sinta@mail.id", a.editNamaPasien to "Putri Saragih", a.editNoKtpPasien to "1271015",
            a.editAlamat to "Jl. Sudirman 1", a.editSukuRas to "Batak", a.editPendidikan to "SD", a.editAgama to "Islam")
            .forEach { (field, text) -> field.setText(text) }
        a.btnSimpan.performClick(); settle()
        assertTrue(a.isFinishing)
        // A user added here is stored as a slave whose PARENT_USER is the logged-in master's ID.
        assertEquals(listOf("Putri Saragih", "slave", master["ID"], "Petani", "Sei Agul", "01-Jul-2015"),
            listOf("NAMA", "STATUS_USER", "PARENT_USER", "NAMA_PEKERJAAN", "NAMA_KELURAHAN", "TANGGAL_LAHIR").map { added[it] })
        assertTrue(added["NO_RM"].toString().isNotEmpty())
    }

    @Test
    fun anOldPatientFoundByBirthDateAndRmFillsTheFormAndIsAdded() {
        val a = controller.get()
        a.cardToPasienLama.performClick()
        // The started intent is reused so PasienLamaActivity gets the same extras AddUserActivity
        // sent.
        val intent = shadowOf(a).nextStartedActivity
        val lama = Robolectric.buildActivity(PasienLamaActivity::class.java, intent).setup().get()
        // With the 0-based month, (1985, 7, 17) is 17 August 1985.
        lama.findViewById<View>(R.id.editTanggalLahir).performClick(); pickDate(1985, 7, 17)
        lama.findViewById<EditText>(R.id.editNoRekamMedis).setText("000999")
        lama.findViewById<View>(R.id.btnCariPasienLama).performClick(); settle()
        assertEquals("Data pasien tidak tersedia", toast())
        lama.findViewById<EditText>(R.id.editNoRekamMedis).setText("000456")
        lama.findViewById<View>(R.id.btnCariPasienLama).performClick(); settle()
        assertTrue(lama.isFinishing)
        // The form fills only after a pause and resume, so the found patient is read on the resume
        // path, not at creation.
        controller.pause().resume()
        assertEquals("Siti Aminah", a.editNamaPasien.text.toString())
        assertTrue(a.radioPerempuan.isChecked)
        a.editEmailPasien.setText("siti@mail.id")
        a.btnSimpan.performClick(); settle()
        assertTrue(a.isFinishing)
        // The found record keeps its own NO_RM, 000456, instead of getting a new one.
        assertEquals(listOf("Siti Aminah", "000456", "slave"), listOf("NAMA", "NO_RM", "STATUS_USER").map { added[it] })
    }

    @Test
    fun choosingANewPatientInsteadOfTheFoundOneKeepsTheFormEmptyOnResume() {
        // Stored before controller.get(), so the lazy activity starts with this patient already in
        // the form.
        sessionPref.pasien("""{"NAMA":"Siti Aminah","NORM":"000456"}""")
        val a = controller.get()
        assertEquals("Siti Aminah", a.editNamaPasien.text.toString())
        a.cardPasienbaru.performClick()
        // Confirming the switch to a new patient means the stored patient is gone by the next
        // resume.
        dialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        controller.pause().resume()
        assertEquals("", a.editNamaPasien.text.toString())
    }
}

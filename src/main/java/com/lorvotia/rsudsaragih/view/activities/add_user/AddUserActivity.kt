/*
 * Drives a patient registration form whose fields are filled by hand, by picking entries from
 * master-data list dialogs, from a BPJS lookup, or from a patient stored as JSON in sessionPref,
 * which onResume decodes into the fields and the id properties. Saving runs addUser, which checks
 * the gender radio buttons and FormValidation, then collects the text fields and the id properties
 * into one string map for vmAdd; an empty noRM selects registerPasienBaru, any other value selects
 * register. The observers set in onCreate turn each view model's loading state into a progress
 * dialog and messages. clearEdit and onResume both write the id properties that addUser reads, so
 * whichever ran last decides what is sent.
 */
package com.lorvotia.rsudsaragih.view.activities.add_user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.bpjs2.Data
import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.AgamaAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.KelurahanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.PekerjaanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.PendidikanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.SukuRasAdapter
import com.lorvotia.rsudsaragih.view.activities.pasien_lama.PasienLamaActivity
import com.lorvotia.rsudsaragih.view.fragments.profile.ProfileViewModel
import com.lorvotia.rsudsaragih.view.view_model.MasterDataViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.util.Calendar

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also implements the date-set callback, so the spinner picker built in showDate reports the
 * chosen date back to onDateSet.
 */
class AddUserActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    /**
     * Holds the seven fields whose texts addUser copies onto its key list by position, so the
     * order here must match that list.
     */
    private lateinit var edits: List<EditText>
    private var date: Calendar = Calendar.getInstance()

    /**
     * The year starts at 1970 while month and day come from today, so the first picker opens on
     * today's day and month in 1970. For example, opened on 14 March it shows 14 March 1970.
     */
    private var thisAYear = 1970
    /**
     * Stored 1-based; the click handler subtracts 1 because the picker takes a 0-based month.
     */
    private var thisAMonth = date.get(Calendar.MONTH) + 1
    private var thisADay = date.get(Calendar.DATE)

    /**
     * The ids start empty, stay empty until a dialog pick or a stored patient sets them, and are
     * sent to the server exactly as held.
     */
    private var idPenduduk: String = ""
    var idKelurahan: String = ""
    var idPekerjaan: String = ""
    var idAgama: String = ""
    var idSukuRas: String = ""
    var idPendidikan: String = ""
    /**
     * An empty value sends the save to registerPasienBaru. Only onResume fills it, from a stored
     * patient, and clearEdit empties it again.
     */
    private var noRM: String = ""

    val vmMaster: MasterDataViewModel by viewModel()
    private val vmAdd: AddUserViewModel by viewModel()
    private val vm: ProfileViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user)
        getSession()

        findViewById<ImageButton>(R.id.imgBackAddUser).setOnClickListener {
            finish()
        }

        findViewById<CardView>(R.id.cardToPasienLama).setOnClickListener {
            goto(PasienLamaActivity::class.java)
        }

        findViewById<EditText>(R.id.editTglLahir).setOnClickListener {
            // Reopens the picker on the last chosen date, which onDateSet keeps in the three
            // fields.
            showDate(thisAYear, thisAMonth - 1, thisADay, R.style.DatePickerSpinner)
        }

        // The phone field starts with the session user's number; onResume writes it again whenever
        // a stored patient is loaded.
        findViewById<EditText>(R.id.editTeleponPasien).setText(sessionPref.nopeUser())

        // Save results: loading shows the progress dialog, and any other state dismisses it. On
        // success the stored patient is reset to KOSONG so onResume no longer refills the form,
        // and the screen closes.
        vmAdd.event.observe(this) { events ->
            events?.let {
                if (it.isLoading) {
                    showLoading("Menyimpan data...")
                } else {
                    pDialog?.dismissWithAnimation()
                }
                if (it.isSuccess == true) {
                    sessionPref.pasien(sessionPref.KOSONG)
                    finish()
                }
                it.message?.let { m -> toastLong(m) }
            }
        }

        // When event2 succeeds, the form is submitted through addUser exactly as the save button
        // does, so the gender and field checks apply again.
        vm.event2.observe(this) { events ->
            events?.let {
                if (it.isLoading) {
                    showLoading("Cek data BPJS...")
                } else {
                    pDialog?.dismissWithAnimation()
                }
                if (it.isSuccess == true) {
                    addUser()
                }
                it.message?.let { m -> toastLong(m) }
            }
        }

        findViewById<CardView>(R.id.cardPasienbaru).setOnClickListener {
            findViewById<LinearLayout>(R.id.linearPasienBaru).visibility = (View.VISIBLE)
            // The prompt appears only when a stored patient is filling the form. Confirming clears
            // every field and id and the stored patient, so noRM stays empty when the screen
            // resumes and the next save registers a new patient.
            if (sessionPref.pasien() != sessionPref.KOSONG) {
                val dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                dialog.titleText = "Perhatian"
                dialog.contentText = "Apakah Anda akan mendaftar menjadi Pasien Baru?\n"
                dialog.confirmText = "Ya"
                dialog.cancelText = "Tidak"
                dialog.setConfirmClickListener {
                    sessionPref.pasien(sessionPref.KOSONG)
                    clearEdit()
                    dialog.dismissWithAnimation()
                }
                dialog.setCancelClickListener {
                    dialog.dismissWithAnimation()
                }
                dialog.setCancelable(false)
                dialog.show()
            }
        }
        findViewById<Button>(R.id.btnSimpan).setOnClickListener {
            edits = listOf(
                findViewById(R.id.editEmailPasien),
                findViewById(R.id.editNamaPasien),
                findViewById(R.id.editNoKtpPasien),
                findViewById(R.id.editNoRekDisPasien),
                findViewById(R.id.editTeleponPasien),
                findViewById(R.id.editTglLahir),
                findViewById(R.id.editAlamat),
            )
            addUser()
        }

        findViewById<CardView>(R.id.cardCekBpjs).setOnClickListener {
            // The lookup runs only when the BPJS field has at least one character; an empty field
            // does nothing.
            if (findViewById<EditText>(R.id.editNoBpjsPasien).length() > 0) {
                vm.checkBpjs(findViewById<EditText>(R.id.editNoBpjsPasien).text.toString())
            }
        }

        vm.eventBpjs.observe(this) { events ->
            events?.let {
                if (it.isLoading) {
                    showLoading("Cek data BPJS...")
                } else {
                    pDialog?.dismissWithAnimation()
                }
                if (it.isSuccess!!) {
                }
                it.message?.let { m -> toast(m) }
            }
        }

        // Fills the form from the BPJS result. Name and NIK fall back to empty text when missing.
        // The birth date is converted from yyyy-MM-dd to dd-MMM-yyyy, and the current text is kept
        // when no date comes back.
        vm.dataBpjs.observe(this) { data ->
            data?.let {
                findViewById<TextView>(R.id.textStatusBpjs).setTextColor(
                    ContextCompat.getColor(
                        applicationContext, R.color.grey777
                    )
                )
                findViewById<TextView>(R.id.textStatusBpjs).text =
                    "Status = " + it.peserta?.statusPeserta?.keterangan
                findViewById<EditText>(R.id.editNamaPasien).setText(it.peserta?.nama ?: "")
                findViewById<EditText>(R.id.editNoKtpPasien).setText(it.peserta?.nik ?: "")
                findViewById<EditText>(R.id.editTglLahir).setText(
                    it.peserta!!.tglLahir?.let { tanggal ->
                        Tools.changeDateFormat(tanggal, "yyyy-MM-dd", "dd-MMM-yyyy")
                    } ?: findViewById<EditText>(R.id.editTglLahir).text.toString()
                )
                // Only "L" checks radioLaki; any other value, null included, checks
                // radioPerempuan.
                if (it.peserta.sex == "L") {
                    findViewById<AppCompatRadioButton>(R.id.radioLaki).isChecked = true
                } else {
                    findViewById<AppCompatRadioButton>(R.id.radioPerempuan).isChecked = true
                }
            }
        }

        clickEditText()
    }

    /**
     * Sets up the pickers for five master-data fields. Job, education, ethnicity and religion each
     * request their full list and filter it locally as the user types. The kelurahan picker
     * instead searches the server on demand.
     */
    private fun clickEditText() {
        //pekerjaan
        findViewById<EditText>(R.id.editPekerjaan).setOnClickListener {
            // Each click creates a fresh adapter and observer, so the newest adapter receives the
            // list the request returns.
            val adapter = PekerjaanAdapter()
            vmMaster.pekerjaan()
            vmMaster.dataPekerjaan.observe(this) { list ->
                if (!list.isNullOrEmpty()) {
                    adapter.setData(list)
                }
            }
            // Picking a row stores its id, or "0" when the row has none, shows its name in the
            // form field and closes the dialog.
            dialogList("Pilih Pekerjaan") { v, d ->
                v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                adapter.clickEvent.subscribe {
                    idPekerjaan = it.iD ?: "0"
                    findViewById<EditText>(R.id.editPekerjaan).setText(it.nAMA)
                    d.dismiss()
                }

                // Every change in the dialog's search box reruns the adapter's filter with the
                // full current text.
                RxTextView.textChanges(v.findViewById(R.id.editCariDialogDefault)).subscribe {
                    adapter.filter.filter(it)
                }
            }
        }

        //Pendidikan
        findViewById<EditText>(R.id.editPendidikan).setOnClickListener {
            val adapter = PendidikanAdapter()
            vmMaster.pendidikan()
            vmMaster.dataPendidikan.observe(this) { list ->
                if (!list.isNullOrEmpty()) {
                    adapter.setData(list)
                }
            }
            dialogList("Pilih Pendidikan") { v, d ->
                v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                adapter.clickEvent.subscribe {
                    idPendidikan = it.iD ?: "0"
                    findViewById<EditText>(R.id.editPendidikan).setText(it.nAMA)
                    d.dismiss()
                }

                RxTextView.textChanges(v.findViewById(R.id.editCariDialogDefault)).subscribe {
                    adapter.filter.filter(it)
                }
            }
        }

        // kelurahan
        findViewById<EditText>(R.id.editKelurahan).setOnClickListener {
            val adapter = KelurahanAdapter()
            // The kelurahan list loads only when the search button is pressed with non-empty text.
            // While loading, the adapter is cleared and a toast is shown, and a failed load shows
            // its message.
            dialogListCari("Pilih Kelurahan") { v, d ->
                v.findViewById<RecyclerView>(R.id.rvListDialogCari).adapter = adapter
                vmMaster.dataKelurahan.observe(this) { list ->
                    if (!list.isNullOrEmpty()) {
                        adapter.setData(list)
                    }
                }
                vmMaster.event.observe(this@AddUserActivity) {
                    if (it.isLoading) {
                        toast("Mengambil data kelurahan")
                        adapter.clear()
                    }
                    if (it.isSuccess == false) {
                        toast(it.message!!)
                    }
                }
                v.findViewById<Button>(R.id.btnCariDialogCari).setOnClickListener {
                    if (v.findViewById<EditText>(R.id.editCariDialogCari).text.length > 0) {
                        vmMaster.kelurahan(
                            v.findViewById<EditText>(
                                R.id.editCariDialogCari
                            ).text.toString()
                        )
                    } else {
                        toast("Nama Kelurahan tidak boleh kosong!")
                    }
                }
                adapter.clickEvent.subscribe {
                    idKelurahan = it.iD ?: "0"
                    findViewById<EditText>(R.id.editKelurahan).setText(it.nAMA)
                    d.dismiss()
                }
                // The search's observers belong to this dialog alone and end with it.
                d.setOnDismissListener {
                    vmMaster.dataKelurahan.removeObservers(this)
                    vmMaster.event.removeObservers(this)
                }
            }
        }

        //suku ras
        findViewById<EditText>(R.id.editSukuRas).setOnClickListener {
            val adapter = SukuRasAdapter()
            vmMaster.sukuras()
            vmMaster.dataSukuRas.observe(this) { list ->
                if (!list.isNullOrEmpty()) {
                    adapter.setData(list)
                }
            }
            dialogList("Pilih Suku/Ras") { v, d ->
                v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                adapter.clickEvent.subscribe {
                    idSukuRas = it.iD ?: "0"
                    findViewById<EditText>(R.id.editSukuRas).setText(it.nAMA)
                    d.dismiss()
                }

                RxTextView.textChanges(v.findViewById(R.id.editCariDialogDefault)).subscribe {
                    adapter.filter.filter(it)
                }
            }
        }

        findViewById<EditText>(R.id.editAgama).setOnClickListener {
            val adapter = AgamaAdapter()
            vmMaster.agama()
            vmMaster.dataAgama.observe(this) { list ->
                if (!list.isNullOrEmpty()) {
                    adapter.setData(list)
                }
            }

            dialogList("Pilih Agama") { v, d ->
                v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                adapter.clickEvent.subscribe {
                    idAgama = it.iD ?: "0"
                    findViewById<EditText>(R.id.editAgama).setText(it.nAMA)
                    d.dismiss()
                }
                RxTextView.textChanges(v.findViewById(R.id.editCariDialogDefault)).subscribe {
                    adapter.filter.filter(it)
                }
            }
        }
    }

    /**
     * Builds and sends the registration. Nothing is sent when no gender is chosen or when
     * validation of the twelve fields fails.
     */
    private fun addUser() {
        // Validation covers the seven typed fields plus the five picker fields, so every picker
        // must show a value before a save goes through.
        val edits = listOf(
            findViewById<EditText>(R.id.editEmailPasien),
            findViewById<EditText>(R.id.editNamaPasien),
            findViewById<EditText>(R.id.editNoKtpPasien),
            findViewById<EditText>(R.id.editNoRekDisPasien),
            findViewById<EditText>(R.id.editTeleponPasien),
            findViewById<EditText>(R.id.editTglLahir),
            findViewById<EditText>(R.id.editAlamat),
            findViewById<EditText>(R.id.editSukuRas),
            findViewById<EditText>(R.id.editPekerjaan),
            findViewById<EditText>(R.id.editPendidikan),
            findViewById<EditText>(R.id.editKelurahan),
            findViewById<EditText>(R.id.editAgama),
        )
        // Index i of this list feeds key i of the field list below; for example, index 3,
        // editNoRekDisPasien, becomes "no_rm".
        this@AddUserActivity.edits = listOf(
            findViewById(R.id.editEmailPasien),
            findViewById(R.id.editNamaPasien),
            findViewById(R.id.editNoKtpPasien),
            findViewById(R.id.editNoRekDisPasien),
            findViewById(R.id.editTeleponPasien),
            findViewById(R.id.editTglLahir),
            findViewById(R.id.editAlamat),
        )
        val field = listOf(
            "email",
            "nama",
            "no_ktp",
            "no_rm",
            "no_telp",
            "tanggal_lahir",
            "alamat_jalan",
        )
        // With neither radio button checked, only the toast runs and no request is made.
        if (!findViewById<AppCompatRadioButton>(R.id.radioLaki).isChecked && !findViewById<AppCompatRadioButton>(
                R.id.radioPerempuan
            ).isChecked
        ) {
            toastLong("Pilih Jenis Kelamin")
        } else {
            val jenisKelamin = if (findViewById<AppCompatRadioButton>(R.id.radioLaki).isChecked) {
                "L"
            } else {
                "P"
            }

            if (FormValidation.validate(edits)) {
                val map = HashMap<String, String>()
                field.forEachIndexed { index, key ->
                    map[key] = this@AddUserActivity.edits[index].text.toString()
                }

                // The BPJS number is sent only when it is longer than one character. An empty or
                // one-character field sends "".
                map["no_bpjs"] = if (findViewById<EditText>(R.id.editNoBpjsPasien).length() > 1) {
                    findViewById<EditText>(R.id.editNoBpjsPasien).text.toString()
                } else {
                    ""
                }
                map["sex"] = jenisKelamin
                map["id_penduduk"] = idPenduduk
                // Sends the text of the selected spinner item, not its position.
                map["status_pernikahan"] =
                    findViewById<Spinner>(R.id.spinnerNikah).selectedItem.toString()

                map["id_agama"] = idAgama
                map["id_kelurahan"] = idKelurahan
                map["id_suku"] = idSukuRas

                // Uses the session user as the parent account; a null id throws here before any
                // request is made.
                map["parent_user"] = sessionPref.idUser()!!
                map["id_kelurahan"] = idKelurahan
                map["id_pendidikan"] = idPendidikan
                map["id_pekerjaan"] = idPekerjaan
                // Replaces the "no_rm" value copied from editNoRekDisPasien above, so the key
                // carries noRM, which also chooses the call below.
                map["no_rm"] = noRM
                if (noRM == "") {
                    vmAdd.registerPasienBaru(map)
                } else {
                    vmAdd.register(map)
                }

            } else {
                toast("Lengkapi data terlebih dahulu")
            }

        }
    }

    /**
     * Keeps the chosen date, with the month 1-based, so the next picker opens on it. The day is
     * zero-padded: day 7 becomes "07". The month number goes through Tools.changeDateFormat from
     * "MM" to "MMM", and "-" plus the year is appended.
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        thisAMonth = monthOfYear + 1
        thisADay = dayOfMonth
        thisAYear = year
        val tgl: String =
            if (thisADay.toString().length == 1) "0$thisADay" else thisADay.toString()
        findViewById<EditText>(R.id.editTglLahir).setText(
            tgl + "-" + Tools.changeDateFormat(
                thisAMonth.toString(),
                "MM",
                "MMM"
            ) + "-${year}"
        )
    }

    /**
     * monthOfYear is 0-based and goes straight into defaultDate.
     */
    fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder().context(this).callback(this).spinnerTheme(spinnerTheme)
            .defaultDate(year, monthOfYear, dayOfMonth).build().show()
    }

    /**
     * Runs on every return to the screen, so a patient stored while another screen was on top
     * fills the form when this one resumes. The JSON is decoded into PasienItem, the new-patient
     * section is shown, the email is cleared and the other fields are filled.
     */
    override fun onResume() {
        super.onResume()
        if (sessionPref.pasien() != sessionPref.KOSONG) {
            val item = Gson().fromJson(sessionPref.pasien(), PasienItem::class.java)
            findViewById<LinearLayout>(R.id.linearPasienBaru).visibility = (View.VISIBLE)
            findViewById<EditText>(R.id.editEmailPasien).text.clear()
            findViewById<EditText>(R.id.editNamaPasien).setText(item.NAMA)
            findViewById<EditText>(R.id.editNoKtpPasien).setText(item.NOKTP)
            findViewById<EditText>(R.id.editNoBpjsPasien).setText(item.NOBPJS)
            findViewById<EditText>(R.id.editTeleponPasien).setText(sessionPref.nopeUser())
            findViewById<EditText>(R.id.editAlamat).setText(item.ALAMATJALAN)
            findViewById<EditText>(R.id.editTglLahir).setText(item.TANGGALLAHIR)
            findViewById<EditText>(R.id.editKelurahan).setText(item.NAMA_KELURAHAN)
            findViewById<EditText>(R.id.editSukuRas).setText(item.NAMA_SUKU)
            findViewById<EditText>(R.id.editPekerjaan).setText(item.NAMA_PEKERJAAN)
            findViewById<EditText>(R.id.editPendidikan).setText(item.NAMA_PENDIDIKAN)
            findViewById<EditText>(R.id.editAgama).setText(item.NAMA_AGAMA)

            // A missing id falls back to "".
            idPenduduk = item.IDPENDUDUK ?: ""
            idPendidikan = item.ID_PENDIDIKAN_TERAKHIR ?: ""
            idSukuRas = item.ID_SUKU ?: ""
            idKelurahan = item.ID_KELURAHAN ?: ""
            idPekerjaan = item.ID_PEKERJAAN ?: ""
            noRM = item.NORM ?: ""
            idAgama = item.IDAGAMA ?: ""

            item.STATUSPERNIKAHAN?.let {
                // Maps the stored status to a spinner position: Lajang 0, Menikah 1, Janda 2, Duda
                // 3. Any other text leaves the spinner where it was.
                when (item.STATUSPERNIKAHAN) {
                    "Lajang" -> {
                        findViewById<Spinner>(R.id.spinnerNikah).setSelection(0)
                    }
                    "Menikah" -> {
                        findViewById<Spinner>(R.id.spinnerNikah).setSelection(1)
                    }
                    "Duda" -> {
                        findViewById<Spinner>(R.id.spinnerNikah).setSelection(3)
                    }
                    "Janda" -> {
                        findViewById<Spinner>(R.id.spinnerNikah).setSelection(2)
                    }
                }
            }

            // A SEX other than "L" or "P" leaves both radio buttons as they were.
            if (item.SEX == "L") {
                findViewById<AppCompatRadioButton>(R.id.radioLaki).isChecked = true
            } else if (item.SEX == "P") {
                findViewById<AppCompatRadioButton>(R.id.radioPerempuan).isChecked = true
            }
        }
    }

    /**
     * Empties the patient fields, including the prefilled phone number, and all ids, so the next
     * save goes to registerPasienBaru. The email field is not in the list and keeps its text.
     */
    private fun clearEdit() {
        val edits = listOf(
            findViewById<EditText>(R.id.editNamaPasien),
            findViewById<EditText>(R.id.editNoKtpPasien),
            findViewById<EditText>(R.id.editNoBpjsPasien),
            findViewById<EditText>(R.id.editTeleponPasien),
            findViewById<EditText>(R.id.editAlamat),
            findViewById<EditText>(R.id.editTglLahir),
            findViewById<EditText>(R.id.editKelurahan),
            findViewById<EditText>(R.id.editSukuRas),
            findViewById<EditText>(R.id.editPekerjaan),
            findViewById<EditText>(R.id.editPendidikan),
            findViewById<EditText>(R.id.editAgama)
        )
        edits.forEach {
            it.text.clear()
        }
        idPenduduk = ""
        idPendidikan = ""
        idSukuRas = ""
        idKelurahan = ""
        idPekerjaan = ""
        noRM = ""
        idAgama = ""
        // Resets to the first status and checks radioLaki, so the gender check in addUser passes
        // after clearing.
        findViewById<Spinner>(R.id.spinnerNikah).setSelection(0)
        findViewById<AppCompatRadioButton>(R.id.radioLaki).isChecked = true
    }
}

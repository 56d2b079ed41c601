/*
 * Books a clinic visit, either self-paid or under an insurer such as BPJS. onCreate starts loading
 * the user's patient list, the insurer list, the clinic units and appointment notifications, and
 * vmHandle registers the LiveData observers. Once each list arrives, its observer attaches a click
 * handler that opens a searchable picker dialog. Choices flow from date and payer type through
 * patient, insurer and unit to doctor, and changing an earlier choice clears the unit and doctor
 * and disables btnSend. The choices live in shared fields such as idDokter, idAsuransi, flagBpjs
 * and the patient fields. The send handler copies them into a parameter map and calls vm.save
 * after a confirmation, and vm.event reports the outcome in a success or failure dialog.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi
import com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf
import com.lorvotia.rsudsaragih.model.response.user.User
import com.lorvotia.rsudsaragih.utils.CustomableDialog
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import com.lorvotia.rsudsaragih.view.view_model.NotifikasiViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_appointment.*
import kotlinx.android.synthetic.main.dialog_pilih_default.view.*
import kotlinx.android.synthetic.main.dialog_pilih_pasien.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements OnDateSetListener so the spinner date picker built in showDate reports the chosen
 * date back to onDateSet.
 */
class AppointmentBPJSActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    private val vm by viewModel<AppointmentViewModel>()
    private val vmUser by viewModel<ListPenggunaViewModel>()
    private val vmNotif by viewModel<NotifikasiViewModel>()

    /**
     * Moved one day ahead in onCreate and not changed afterwards, so it serves both as the default
     * date and as the earliest date showDate lets the user pick.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Currently chosen day, month and year; the month is kept 1-based, unlike Calendar.MONTH.
     */
    private var thisADay = 0
    private var thisAMonth = 0
    private var thisAYear = 0

    /**
     * An empty string means no doctor is chosen; it is cleared whenever the date, payer type,
     * insurer or unit changes, and the button-enabling checks compare against it.
     */
    private var idDokter: String? = ""
    private var idjadwaldokter: String? = ""
    private var idUnit: String? = ""
    private var namaUnit: String = ""
    private var idUser: String = ""
    private var namaUser: String = ""
    private var noUser: String = ""
    /**
     * Starts non-empty and is overwritten by an insurer pick or by the picked patient's own
     * insurer; it is sent as id_asuransi only on the insured send path.
     */
    private var idAsuransi: String = "1001"
    /**
     * "Y" when the chosen insurer's name contains "bpjs" in any case, otherwise "N"; it is sent as
     * pasien_bpjs with the doctor request, so it must be set before the unit is picked.
     */
    private var flagBpjs: String = "N"
    /**
     * The patient fields below stay null until a patient is picked, and each then falls back to
     * "0" when the record lacks the value.
     */
    private var idKelurahan: String? = null
    private var noBpjs: String? = null
    private var tanggalLahir: String? = null
    private var noRM: String? = null
    /**
     * Parsed from the session JSON in onCreate; the neurology banner request uses this logged-in
     * user's name and record number, not the picked patient's.
     */
    private lateinit var dataUser: User

    /**
     * Only ever reset to "" when a result dialog is closed.
     */
    private var statusBpjs: String = ""

    /**
     * Empty until the insurer list arrives; a patient picked before then gets no insurer name
     * filled in.
     */
    private var dataAsuransi: List<DataItemAsuransi> = emptyList()
    /**
     * Holds the subscription of whichever picker was opened most recently; each new picker
     * overwrites it.
     */
    private var clickSubscriber: Disposable? = null

    /**
     * Assigned only when the unit picker opens, so it must not be read before that.
     */
    private lateinit var mAdapter: UnitAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment)
        setToolbar("Kunjungan Asuransi/BPJS")

        getSession()

        // Default visit date is tomorrow, e.g. on the 31st of January this gives day 1 and
        // thisAMonth 2.
        calendar.add(Calendar.DATE, 1)
        thisADay = calendar.get(Calendar.DATE)
        thisAMonth = calendar.get(Calendar.MONTH) + 1
        thisAYear = calendar.get(Calendar.YEAR)
        dataUser = Gson().fromJson(sessionPref.session(), User::class.java)
        editTglAppointment.setText(Tools.dateFormat(calendar.time))
        // The doctor list is fetched for a specific date, so picking a new date discards the unit
        // and doctor already chosen.
        editTglAppointment.setOnClickListener {
            idDokter = ""
            editUnitAppointment.setText("Pilih Klinik")
            editDokterUnitAppointment.isEnabled = false
            editDokterUnitAppointment.setText("Pilih Dokter Klinik")
            btnSend.isEnabled = false
            // The month is stored 1-based (here and in onDateSet), so subtracting 1 turns it back
            // into the 0-based month the spinner picker expects, as Calendar.MONTH does.
            showDate(thisAYear, thisAMonth - 1, thisADay, R.style.DatePickerSpinner)
        }

        // Registers the observers that turn each loaded list into a picker and each loading event
        // into a dialog or toast.
        vmHandle()

        // The patient list is requested for the session user's id; the !! throws if the session
        // holds no id.
        val user = HashMap<String, String>()
        user["id"] = sessionPref.idUser()!!
        vmUser.getData(user);

        // Units, insurers and appointment notifications load independently, and each picker
        // becomes usable when its own list arrives.
        vm.getUnit()
        vm.asuransi()
        vmNotif.getAppointment()


        titleCaraBayar.visibility = View.VISIBLE
        spinnerCaraBayar.visibility = View.VISIBLE
        linearBayar.visibility = View.VISIBLE

        btnSend.setOnClickListener {
            // keys and views are paired by index, so id_unit comes from the unit id field filled
            // by the unit picker, and the date and unit name come from their visible fields.
            val keys = listOf("id_unit", "tgl_appointment", "nama_unit")
            val views = listOf<EditText>(editIdUnitAppointment, editTglAppointment, editUnitAppointment)
            if (FormValidation.validate(views)) {
                val param = HashMap<String, String>()
                // Each key receives the text of the view at the same index.
                keys.forEachIndexed { i, key ->
                    if (key == "jam_appointment") {
                        param[key] = views[i - 1].text.toString() + " " + views[i].text.toString() + ":00"
                    } else {
                        param[key] = views[i].text.toString()
                    }
                }
                param["id_pengguna"] = idUser
                param["nama_pengguna"] = namaUser
                param["id_paramedis"] = idDokter!!
                param["id_jadwal_dokter"] = idjadwaldokter.toString()
                // With no patient picked, id_pasien is sent as "0".
                param["id_pasien"] = noRM ?: "0"
                println("parameter yang dibawa ${param}")

                // Any payer option other than "Bayar Sendiri" is sent as cara_bayar 1, and "Bayar
                // Sendiri" as 0.
                if (spinnerCaraBayar.selectedItem.toString() != "Bayar Sendiri") {
                    param["cara_bayar"] = "1"
                } else {
                    param["cara_bayar"] = "0"
                }

                // The kelurahan and birth date are added only when the picked patient supplied
                // them.
                idKelurahan?.let { param["id_kelurahan"] = it}
                if (tanggalLahir != "" && tanggalLahir != null) param["tanggal_lahir"] = tanggalLahir ?: ""
                noRM?.let { param["id_pasien"] = it }

                // Checks run in order: a patient must be picked, a self-paying visit goes straight
                // to confirmation, and an insured visit also needs an insurer and a non-empty BPJS
                // number.
                if (editPenggunaAppointment.text.isEmpty()) {
                    toast("Pilih pengguna terlebih dahulu")
                } else if (spinnerCaraBayar.selectedItem.toString() == "Bayar Sendiri") {
                    // Confirming hands the map to vm.save, and the result comes back through the
                    // vm.event observer.
                    pDialog = SweetAlertDialog(this@AppointmentBPJSActivity, SweetAlertDialog.WARNING_TYPE)
                    pDialog!!.titleText = "Perhatian"
                    pDialog!!.contentText = "Apakah Anda ingin melakukan pendaftaran kunjungan?\n"
                    pDialog!!.cancelText = "Tidak"
                    pDialog!!.confirmText = "Ya"
                    pDialog!!.setCancelClickListener {
                        pDialog!!.dismissWithAnimation()
                    }
                    pDialog!!.setConfirmClickListener {
                        it.dismissWithAnimation()
                        vm.save(param)
                    }
                    pDialog!!.show()
                } else if (editAsuransiAppointment.text.toString() == "Pilih Asuransi") {
                    toast("Pilih asuransi terlebih dahulu")
                } else if (editNoBpjs.length() > 0) {
                    // The insurer id and BPJS number are added only on this path, so a self-paid
                    // request carries neither.
                    param["id_asuransi"] = idAsuransi
                    param["no_bpjs_appointment"] = editNoBpjs.text.toString()
                    pDialog = SweetAlertDialog(this@AppointmentBPJSActivity, SweetAlertDialog.WARNING_TYPE)
                    pDialog!!.titleText = "Perhatian"
                    pDialog!!.contentText = "Apakah Anda ingin melakukan pendaftaran kunjungan?\n"
                    pDialog!!.cancelText = "Tidak"
                    pDialog!!.confirmText = "Ya"
                    pDialog!!.setCancelClickListener {
                        pDialog!!.dismissWithAnimation()
                    }
                    pDialog!!.setConfirmClickListener {
                        it.dismissWithAnimation()
                        vm.save(param)
                    }
                    pDialog!!.show()
                } else {
                    // Leaves the form open with an inline error built from the field's own hint.
                    editNoBpjs.error = "Harap isi ${editNoBpjs.hint}"
                }
                println("param${param}")

            }
        }

        // Android also calls this for the spinner's initial selection, so the payer row visibility
        // and the button state set here apply from the start.
        spinnerCaraBayar.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Switching payer type drops any BPJS flag, so the insurer must be picked again
                // before the doctor list reflects it.
                flagBpjs = "N"
                when (spinnerCaraBayar.selectedItem.toString()) {
                    "Bayar Sendiri" -> {
                        editDokterUnitAppointment.setText("")
                        editDokterUnitAppointment.isEnabled = false

                        editUnitAppointment.setText("")
                        idDokter = ""

                        if (idDokter != "") {
                            editAsuransiAppointment.setText("Pilih Asuransi")
                            editAsuransiAppointment.isEnabled = false
                            editNoBpjs.setText("")
                            btnSend.text = "Daftar"
                            btnSend.isEnabled = true
                        } else {
                            btnSend.text = "Daftar"
                            btnSend.isEnabled = false
                        }

                        // Self-paying hides the payment row, which holds the insurer and BPJS
                        // number fields that this path does not send.
                        linearBayar.visibility = View.GONE
                    }
                    else -> {
                        editDokterUnitAppointment.setText("")
                        editDokterUnitAppointment.isEnabled = false

                        editUnitAppointment.setText("")
                        idDokter = ""

                        // The insured path resets the insurer to its placeholder, and the send
                        // handler refuses that placeholder.
                        editAsuransiAppointment.setText("Pilih Asuransi")
                        editAsuransiAppointment.isEnabled = true
                        editNoBpjs.setText("")
                        // idDokter was just cleared, so this leaves the button disabled until a
                        // doctor is picked.
                        btnSend.isEnabled = !(idDokter == "" || idAsuransi == "")

                        linearBayar.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    /**
     * Wires every observer; each list observer replaces its field's click listener, so the latest
     * emitted list is the one a picker shows.
     */
    private fun vmHandle() {
        vmUser.dataUser.observe(this, Observer {
            it?.let { dataUsers ->
                editPenggunaAppointment.isEnabled = true
                editPenggunaAppointment.setOnClickListener {
                    // Opening the patient picker is what enables the unit field.
                    editUnitAppointment.isEnabled = true
                    val mBuilder = AlertDialog.Builder(this)
                    val mView = layoutInflater.inflate(R.layout.dialog_pilih_pasien, null)
                    mView.findViewById<TextView>(R.id.tvJudulDialogDefault1).text = "Pilih nama Pasien"
                    mBuilder.setView(mView)
                    val mAlertDialog = mBuilder.create()
                    mAlertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    mAlertDialog.show()
                    initRecycler(mView.rvListDialog1)
                    val adapter = ListPenggunaAdapter(false)
                    mView.rvListDialog1.adapter = adapter
                    adapter.setData(dataUsers.toMutableList())
                    // Copies the picked patient's data into the shared fields, using "0" or "-"
                    // where the record lacks a value.
                    clickSubscriber = adapter.clickEvent.subscribe{
                        editPenggunaAppointment.setText(it.nama)
                        idUser = it.id ?: "-"
                        noUser = it.noTelp ?: "0"
                        idKelurahan = it.idKelurahan ?: "0"
                        noBpjs = it.noBpjs ?: "0"
                        tanggalLahir = it.tanggalLahir ?: "0"
                        noRM = it.noRm ?: "0"

                        namaUser = it.nama ?: ""
                        // Self-paid visits need only a doctor; insured visits also need a
                        // non-empty idAsuransi, which starts non-empty, so in practice this too
                        // tracks whether a doctor is chosen.
                        when (spinnerCaraBayar.selectedItem.toString()) {
                            "Bayar Sendiri" -> {
                                if (idDokter != "") {
                                    btnSend.isEnabled = true
                                }
                            }
                            else -> {
                                btnSend.isEnabled = !(idDokter == "" || idAsuransi == "")
                            }
                        }
                        // Prefills the BPJS number from the patient record, which lets the insured
                        // send path pass without typing.
                        editNoBpjs.setText(it.noBpjs ?: "")
                        // The insurer name comes from dataAsuransi, which is filled only after the
                        // insurer list has arrived; an insured visit then goes with that insurer,
                        // as if it had been picked.
                        if (it.idAsuransi!=null){

                            val asuransiPasien = dataAsuransi.firstOrNull { asuransi -> asuransi.iD == it.idAsuransi }

                            editAsuransiAppointment.setText(asuransiPasien?.nAMA?: "")
                            if (asuransiPasien != null && spinnerCaraBayar.selectedItem.toString() != "Bayar Sendiri") {
                                idAsuransi = it.idAsuransi
                                // For example, an insurer named "Asuransi BPJS" sets flagBpjs to
                                // "Y", and any name without "bpjs" sets it to "N".
                                flagBpjs = if (asuransiPasien.nAMA?.lowercase()?.contains("bpjs") == true) "Y" else "N"
                            }
                        }
                        mAlertDialog.dismiss()
                    }
                    mView.findViewById<Button>(R.id.btn_batal_dialog_default1).setOnClickListener{
                        mAlertDialog.dismiss()
                    }
                    val etSearch = mView.findViewById<EditText>(R.id.editCariDialogDefault1)
                    // RxTextView emits the current text on subscribe, so the list is filtered once
                    // with the empty query and then again on each keystroke.
                    RxTextView.textChanges(etSearch).subscribe {
                        adapter.filter.filter(it)
                    }
                }
            }
        })

        // Keeps the list for mapping a patient's insurer id to a name and makes the insurer field
        // clickable.
        vm.dataAsuransi.observe(this, Observer {
            it?.let { dataAsuransis ->
                this.dataAsuransi = dataAsuransis
                editAsuransiAppointment.isEnabled = true
                editAsuransiAppointment.setOnClickListener {
                    // Opening the insurer picker is what enables the BPJS number field.
                    editNoBpjs.isEnabled = true
                    val mBuilder = AlertDialog.Builder(this)
                    val mView = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
                    mView.findViewById<TextView>(R.id.tvJudulDialogDefault).text = "Pilih Asuransi"
                    mBuilder.setView(mView)
                    val mAlertDialog = mBuilder.create()
                    mAlertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    mAlertDialog.show()
                    initRecycler(mView.rvListDialog)
                    val adapter = AsuransiAdapter()
                    mView.rvListDialog.adapter = adapter
                    adapter.setData(dataAsuransis.toMutableList())
                    clickSubscriber = adapter.clickEvent.subscribe {
                        editAsuransiAppointment.setText(it.nAMA)
                        idAsuransi = it.iD!!

                        if (idDokter != "" && idUser != "") {
                            btnSend.isEnabled = true
                        }
                        it.nAMA?.let { text ->
                            flagBpjs = if (text.lowercase().contains("bpjs")) "Y" else "N"
                        }

                        // A BPJS insurer triggers a non-cancelable reminder that a referral from a
                        // first-level facility is required.
                        when (it.nAMA?.lowercase(Locale.getDefault())?.contains("bpjs")) {
                            true -> {
                                SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).apply {
                                    titleText = "Perhatian"
                                    contentText = "Pastikan Sudah Memiliki Rujukan dari Faskes 1\n"
                                    confirmText = "Lanjutkan"
                                    setConfirmClickListener {
                                        dismissWithAnimation()
                                    }
                                    setCancelable(false)
                                    show()
                                }
                            }
                            else -> {}
                        }


                        // The doctor list depends on the BPJS flag, so changing the insurer clears
                        // the unit and doctor and disables sending until a doctor is picked again.
                        idDokter = ""
                        editDokterUnitAppointment.setText("")
                        editDokterUnitAppointment.isEnabled = false
                        editUnitAppointment.setText("")
                        btnSend.isEnabled = false
                        mAlertDialog.dismiss()
                    }
                    mView.findViewById<Button>(R.id.btn_batal_dialog_default).setOnClickListener {
                        mAlertDialog.dismiss()
                    }
                    val etSearch = mView.findViewById<EditText>(R.id.editCariDialogDefault)
                    RxTextView.textChanges(etSearch).subscribe {
                        adapter.filter.filter(it)
                    }
                }
            }
        })

        // Each arrival of a doctor list, after a unit pick, enables the doctor field.
        vm.dataDokter.observe(this, Observer {
            it?.let { dokters ->
                editDokterUnitAppointment.isEnabled = true
                editDokterUnitAppointment.setOnClickListener {
                    val mBuilder = AlertDialog.Builder(this)
                    val mView = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
                    mView.findViewById<TextView>(R.id.tvJudulDialogDefault).text = "Pilih nama dokter"
                    mBuilder.setView(mView)
                    val mAlertDialog = mBuilder.create()
                    mAlertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    mAlertDialog.show()
                    initRecycler(mView.rvListDialog)
                    val adapter = DokterUnitAdapter()
                    mView.rvListDialog.adapter = adapter
                    adapter.setData(dokters.toMutableList())
                    // A doctor pick stores both the doctor id and the schedule id; the !! throws
                    // if either is missing. Sending is enabled directly because the send handler
                    // still checks the patient and insurer.
                    clickSubscriber = adapter.clickEvent.subscribe {
                        editDokterUnitAppointment.setText(it.NAMADOKTER)
                        idDokter = it.IDDOKTER!!
                        idjadwaldokter = it.IDJADWALDOKTER!!

                        btnSend.isEnabled = true

                        mAlertDialog.dismiss()
                    }
                    mView.findViewById<Button>(R.id.btn_batal_dialog_default).setOnClickListener {
                        mAlertDialog.dismiss()
                    }
                    val etSearch = mView.findViewById<EditText>(R.id.editCariDialogDefault)
                    RxTextView.textChanges(etSearch).subscribe {
                        adapter.filter.filter(it)
                    }
                }
            }
        })

        // The unit picker's listener is attached only after the unit list arrives.
        vm.data.observe(this, Observer {
            it?.let { units ->
                editUnitAppointment.setOnClickListener {
                    val mBuilder = AlertDialog.Builder(this)
                    val mView = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
                    mBuilder.setView(mView)
                    val mAlertDialog = mBuilder.create()
                    mAlertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    mAlertDialog.show()
                    initRecycler(mView.rvListDialog)
                    mAdapter = UnitAdapter()
                    mView.rvListDialog.adapter = mAdapter
                    mAdapter.setData(units.toMutableList())
                    // Picking a unit resets the doctor and writes the unit id into the field that
                    // the send handler reads as id_unit.
                    clickSubscriber = mAdapter.clickEvent.subscribe { unit ->
                        idDokter = ""
                        editDokterUnitAppointment.isEnabled = false
                        editDokterUnitAppointment.setText("Pilih Dokter Unit")
                        editUnitAppointment.setText(unit.nama)
                        editIdUnitAppointment.setText(unit.id)
                        mAlertDialog.dismiss()

                        // The doctor request uses the unit id, the date text as displayed, and the
                        // BPJS flag chosen so far.
                        val params = HashMap<String, String>()
                        params["id_unit"] = unit.id
                        params["tanggal"] = editTglAppointment.text.toString()
                        params["pasien_bpjs"] = flagBpjs

                        idUnit = unit.id
                        namaUnit = unit.nama

                        btnSend.isEnabled = false
                        // A unit whose name contains "syaraf" first requests the neurology banner;
                        // if that request fails, the vmNotif.event3 observer falls back to the
                        // doctor request. Every other unit, "anak" included, requests doctors
                        // directly.
                        if (unit.nama.lowercase().contains("anak") == true) {
                            vm.getDokterUnit(params)
                        } else if (unit.nama.lowercase().contains("syaraf") == true) {
                            vmNotif.getBannerPoliSyaraf(dataUser.nAMA ?: "-", dataUser.noRm ?: "0")

                        } else {
                            vm.getDokterUnit(params)
                        }
                    }
                    mView.findViewById<Button>(R.id.btn_batal_dialog_default).setOnClickListener {
                        mAlertDialog.dismiss()
                    }
                    val etSearch = mView.findViewById<EditText>(R.id.editCariDialogDefault)
                    RxTextView.textChanges(etSearch).subscribe {
                        mAdapter.filter.filter(it)
                    }
                }
            }
        })

        // Failing to load the patient list offers a retry of the same request, or closes the
        // screen on cancel.
        vmUser.eventUser.observe(this, Observer { event ->
            event?.let {
                // The end of loading closes whichever dialog pDialog holds, if it is showing.
                if (!it.isLoading && pDialog != null)
                    if (pDialog?.isShowing == true)
                        pDialog?.dismissWithAnimation()

                when (it.isSuccess) {
                    false -> {
                        it.message?.let { ev ->
                            val dialog = SweetAlertDialog(this@AppointmentBPJSActivity, SweetAlertDialog.ERROR_TYPE)
                            dialog.titleText = "Gagal"
                            dialog.contentText = "Gagal mengambil data pengguna"
                            dialog.confirmText = "Ulangi"
                            dialog.cancelText = "kembali"
                            dialog.setCancelClickListener {
                                dialog.dismissWithAnimation()
                                finish()
                            }
                            dialog.setConfirmClickListener {
                                dialog.dismissWithAnimation()
                                showLoading("Mengambil data pengguna...")
                                val user = HashMap<String, String>()
                                user["id"] = sessionPref.idUser()!!
                                vmUser.getData(user);                            }
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    }
                    else -> {}
                }
            }
        })

        // Loading state of the doctor request; the !! throws if the event carries no success flag.
        vm.event3.observe(this, Observer {
            it?.let {
                when (it.isLoading) { true -> showLoading("Mengambil data Dokter Unit...") else -> pDialog?.dismissWithAnimation() }
                it.isSuccess!!.let {success ->
                    it.message?.let { if (!success) toast(it) }
                }
            }
        })

        // When the neurology banner fails, the doctor list is still fetched for the stored unit,
        // so the doctor field does not stay empty.
        vmNotif.event3.observe(this, Observer {
            it?.let {
                when (it.isLoading) {
                    true -> showLoading("Mengambil data...")
                    else -> pDialog?.dismissWithAnimation()
                }
                it.isSuccess!!.let {success ->
                    if (!success) {
                        val params = HashMap<String, String>()
                        params["id_unit"] = idUnit ?: ""
                        params["tanggal"] = editTglAppointment.text.toString()
                        params["pasien_bpjs"] = flagBpjs
                        vm.getDokterUnit(params)
                    }
                    it.message?.let {
                        if (!success)
                            toast(it)
                    }
                }
            }
        })

        // A banner that arrives is shown by dialogSyaraf, and its confirm button leads to an
        // outside page.
        vmNotif.notifikasiBannerPoliSyaraf.observe(this, Observer {
            it?.let {
                dialogSyaraf(it)
            }
        })

        // Loading state of the unit list request.
        vm.event2.observe(this, Observer {
            it?.let {
                when (it.isLoading) { true -> showLoading("Mengambil data Unit...") else -> pDialog?.dismissWithAnimation() }
                it.isSuccess!!.let {success ->
                    it.message?.let { if (!success) toast(it) }
                }
            }
        })

        // On failure the screen stays open so the user can resend; on success, closing the dialog
        // also finishes the activity.
        vm.event.observe(this, Observer {
            it?.let { event ->
                when (event.isLoading) { true -> showLoading("Mengirim Appointment...") else -> pDialog?.dismissWithAnimation() }
                event.message?.let { message ->
                    when (event.isSuccess) {
                        false -> {
                            val dialog = CustomableDialog(this, R.layout.dialog_failed)
                            dialog.findViewById<Button>(R.id.btnTutup).setOnClickListener {
                                dialog.dismiss()
                                statusBpjs =""
                            }
                            dialog.findViewById<TextView>(R.id.textMessage).text = message
                            dialog.findViewById<TextView>(R.id.textTitle).text = "Gagal"
                            dialog.show()
                        }
                        else -> {
                            val dialog = CustomableDialog(this, R.layout.dialog_success)
                            dialog.findViewById<Button>(R.id.btnTutup).setOnClickListener {
                                dialog.dismiss()
                                finish()
                                statusBpjs = ""
                            }
                            dialog.findViewById<TextView>(R.id.textMessage).text = message
                            dialog.show()
                        }
                    }
                }
            }
        })

        // A successful cancellation finishes the activity, and its message is toasted whether or
        // not it succeeded.
        vm.eventCancel.observe(this, Observer {
            it?.let {
                when (it.isLoading) { true -> showLoading("Membatalkan Perjanjian...") else -> pDialog?.dismissWithAnimation() }
                it.isSuccess!!.let {success ->
                    if (success)
                        finish()
                    it.message?.let { toast(it) }
                }
            }
        })

        vmNotif.notifikasiAppointment.observe(this, Observer {
        })

        vmNotif.event.observe(this, Observer {
        })

        // The children's clinic notice uses the server text when it arrives and the built-in
        // default when the request fails.
        vmNotif.notifikasiKlinikAnak.observe(this, Observer {
            it?.let {
                dialogAnak(it)
            }
        })

        vmNotif.event2.observe(this, Observer {
            it?.let {
                when (it.isSuccess) {
                    false -> {
                        dialogAnak(null)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Opens the device's messaging app through an sms: URI with ACTION_VIEW.
     */
    private fun sendSMSMessage() {
        val uri = Uri.parse("sms:92962")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * The picker reports a 0-based month, which is stored 1-based. For example, day 5 and month
     * index 2 give thisAMonth 3 and the text "05-" followed by the short month name from
     * Tools.changeDateFormat and the year.
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        thisAMonth = monthOfYear + 1
        thisADay = dayOfMonth
        thisAYear = year
        // Zero-pads single-digit days, so 5 becomes "05".
        val newDay = if (thisADay.toString().length == 1) "0$thisADay" else "$thisADay"
        editTglAppointment.setText("$newDay-${Tools.changeDateFormat(thisAMonth.toString(), "MM", "MMM")}-$year")
    }

    /**
     * Shows the visit confirmation popup on a transparent background; the popup can be cancelled,
     * and its close button dismisses it.
     */
    private fun info(text: String) {
        val mBuilder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.popup_konfirmasi_kunjungan, null)
        mBuilder.setView(mView)
        val alertDialog = mBuilder.create()
        alertDialog.setCancelable(true)
        alertDialog.window?.setBackgroundDrawableResource(R.color.bgTransparent)
        alertDialog.show()
        mView.findViewById<Button>(R.id.btnTutupKunjungan).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * A null text falls back to the built-in notice about fever and ISPA complaints.
     */
    private fun dialogAnak(text: String?) {
        val dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        dialog.titleText = "Perhatian"
        dialog.contentText = text ?: "Jika ada keluhan demam dan ISPA silahkan ke Poliklinik Khusus"
        dialog.confirmText = "Tutup"
        dialog.setConfirmClickListener {
            dialog.dismissWithAnimation()
        }
        dialog.setCancelable(true)
        dialog.show()

    }

    /**
     * Confirming joins the first banner entry's url and text directly into one string and opens
     * the result; get(0) throws if the entry list is empty.
     */
    private fun dialogSyaraf(data: ResponseBannerPoliSyaraf) {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        pDialog!!.titleText = "Perhatian"
        pDialog!!.contentText = data.message ?: ""
        pDialog!!.confirmText = "Daftar"
        pDialog!!.cancelText = "Tutup"
        pDialog!!.setConfirmClickListener {
            it.dismissWithAnimation()
            val url = (data.data?.get(0)?.url ?: "") + (data.data?.get(0)?.text)
            Log.d("TAG", "dialogSyaraf: $url")
            Log.d("TAG", "dialogSyaraf: ${data.data?.get(0)?.text}")
            gotoUrl(url)
        }
        pDialog!!.setCancelClickListener {
            it.dismissWithAnimation()
        }
        pDialog!!.setCancelable(true)
        pDialog!!.show()
    }

    /**
     * The minimum date comes from calendar, which is tomorrow, so today and earlier dates cannot
     * be chosen; the result arrives in onDateSet.
     */
    fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback(this)
            .spinnerTheme(spinnerTheme)
            .defaultDate(year, monthOfYear, dayOfMonth)
            .minDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
            )
            .build()
            .show()
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app can view the URI.
     */
    private fun gotoUrl(url: String) {
        val uri: Uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

}

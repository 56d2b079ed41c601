/*
 * Runs the booking screen for a general clinic visit, where the user picks a date, a clinic unit,
 * a doctor's schedule, a registered person and a payment method, and then submits. onCreate reads
 * the session user, shows today's date, attaches every LiveData observer through vmHandle, and
 * then requests the person list, the units and the insurers. The picker callbacks write the chosen
 * ids into the activity's mutable fields, and the send handler reads them back when it builds the
 * request map. Changing the date clears the unit and doctor, and changing the unit clears the
 * doctor and fetches doctors for that unit and the shown date. The send button stays off until a
 * doctor is picked again.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi
import com.lorvotia.rsudsaragih.model.response.user.User
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The activity passes itself as the picker callback in showDate, so the chosen date comes back
 * through onDateSet.
 */
class AppointmentActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    /**
     * These four values are null until a person is picked in the person dialog. The send handler
     * adds each one to the request only when it is set.
     */
    var idKelurahan: String?=null
    var noBpjs: String?=null
    var noRM: String?=null
    var tanggalLahir: String?=null


    /**
     * This is captured once, when the activity is created. It supplies both the initial date shown
     * and the earliest date the picker allows.
     */
    private var date: Calendar = Calendar.getInstance()
    /**
     * These three fields hold the last chosen date with a 1-based month. onCreate and onDateSet
     * write them, and the date field's click handler reads them back.
     */
    private var thisAYear: Int = 0
    private var thisAMonth: Int = 0
    private var thisADay: Int = 0
    /**
     * An empty string means no doctor is chosen. Picking a date or a unit resets it, and the
     * send-button checks in the person picker read it.
     */
    var idDokter = ""
    var idjadwaldokter = ""

    var idUnit: String? = ""
    var namaUnit = ""
    var idUser = ""
    var namaUser = ""
    var noUser = ""
    /**
     * This is read only by the send-button check for non-self-pay methods, and nothing in this
     * file reassigns it.
     */
    var idAsuransi = "1001"
    /**
     * This list is replaced by the vm.dataAsuransi observer. Until it arrives, the insurer lookup
     * in the person picker finds nothing and writes an empty name.
     */
    var dataAsuransi: List<DataItemAsuransi> = listOf()

    val vm: AppointmentViewModel by viewModel()
    val vmUser: ListPenggunaViewModel by viewModel()

    /**
     * This is assigned from the session JSON in onCreate, so reading it before onCreate throws.
     */
    private lateinit var dataUser: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment)
        setToolbar("Kunjungan Umum")
        getSession()

        dataUser = Gson().fromJson(sessionPref.session(), User::class.java)

        // Calendar.MONTH is 0-based. Adding 1 keeps thisAMonth in the same 1-based form that
        // onDateSet stores.
        thisADay = date.get(Calendar.DATE)
        thisAMonth = date.get(Calendar.MONTH) + 1
        thisAYear = date.get(Calendar.YEAR)

        val editTglAppointment = findViewById<EditText>(R.id.editTglAppointment)
        editTglAppointment.setText(Tools.dateFormat(date.time))
        // Doctor schedules depend on the date, so a new date invalidates the unit and doctor
        // choices. The send button is disabled until a doctor is picked again.
        findViewById<EditText>(R.id.editTglAppointment).setOnClickListener {
            idDokter=""
            findViewById<EditText>(R.id.editUnitAppointment).text.clear()
            findViewById<EditText>(R.id.editDokterUnitAppointment).isEnabled=false
            findViewById<EditText>(R.id.editDokterUnitAppointment).text.clear()
            findViewById<Button>(R.id.btnSend).isEnabled = false
            // thisAMonth holds a 1-based month (onCreate and onDateSet add 1), so subtracting 1
            // gives back the 0-based month the picker expects. For example, a stored 3 reopens the
            // picker at Calendar month 2.
            showDate(thisAYear, thisAMonth -1, thisADay, R.style.DatePickerSpinner)
        }
        // The observers are attached before the three requests below start.
        vmHandle()
        val param = hashMapOf<String, String>()
        // The `!!` throws if the session holds no user id.
        param["id"] = sessionPref.idUser()!!
        vmUser.getData(param)
        vm.getUnit()
        vm.asuransi()

        findViewById<Button>(R.id.btnSend).setOnClickListener {

            // requiredTil and listView are paired by index, so key i takes the text of view i. For
            // example, index 0 puts the text of editIdUnitAppointment under "id_unit".
            val requiredTil = listOf<String>("id_unit"
                    , "tgl_appointment"
                    , "nama_unit")

            val listView = listOf<EditText>(findViewById(R.id.editIdUnitAppointment)
                    , findViewById(R.id.editTglAppointment)
                    , findViewById(R.id.editUnitAppointment))
            // The request map is built and sent only when the form check passes for all three
            // fields.
            if (FormValidation.validate(listView)) {
                val param = hashMapOf<String, String>()
                requiredTil.forEachIndexed { index, key ->
                    if (key == "jam_appointment") {
                        param[key] = "${listView[index - 1].text}" + " ${listView[index].text}:00"
                    }  else param[key] = listView[index].text.toString()

                }
                // These come from the person and doctor dialogs. Each is an empty string if that
                // dialog was never used.
                param["id_pengguna"] = idUser
                param["nama_pengguna"] = namaUser
                param["id_paramedis"] = idDokter
                param["id_jadwal_dokter"] = idjadwaldokter
                noRM?.let { param.put("id_pasien", it) }
                println("parameter yang dibawa " + param)
                val caraBayar=findViewById<Spinner>(R.id.spinnerCaraBayar).selectedItem.toString()
                // Only the exact spinner text "Bayar Sendiri" maps to "0". Any other selection
                // sends "1".
                param["cara_bayar"]=if (caraBayar=="Bayar Sendiri") "0" else "1"
                    idKelurahan?.let { param.put("id_kelurahan", it) }
                // The person picker stores "0" when a person has no birth date, so in that case
                // "0" is sent here.
                if (tanggalLahir!="" && tanggalLahir!=null) {
                    param.put("tanggal_lahir", tanggalLahir?:"")
                }

                noRM?.let { param.put("id_pasien", it) }
                val namapengguna=findViewById<EditText>(R.id.editPenggunaAppointment).text
                // The map is already built at this point, but nothing is sent unless a person's
                // name fills the field.
                if (namapengguna.isEmpty())
                {
                    toast("Pilih pengguna terlebih dahulu")
                }else{
                    // vm.save runs only on Yes. The lambda captures the map built above, so edits
                    // made while the dialog is open do not reach the request.
                    dialogYesNo(true) { dialog, view ->
                        view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_warning)
                        view.findViewById<TextView>(R.id.textJudulDialog).text = "Perhatian"
                        view.findViewById<TextView>(R.id.textIsiDialog).text = "Apakah Anda ingin mendaftar Kunjungan dengan ${findViewById<EditText>(R.id.editDokterUnitAppointment).text} ${findViewById<EditText>(R.id.editTglAppointment).text }?"

                        view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                            vm.save(param)
                            dialog.dismiss()
                        }
                        view.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                }

                System.out.println("param"+param)
            }

        }

    }

    /**
     * Attaches every observer. Each picker observer installs a click listener that builds a fresh
     * adapter from the latest list and opens a list dialog. It subscribes to the adapter's click
     * events, and to search changes where there is a search box. Those subscriptions are disposed
     * when the dialog is dismissed.
     */
    private fun vmHandle() {
        // The person field becomes clickable only after a non-null list arrives. A later list
        // replaces the click listener, and with it the data the dialog shows.
        vmUser.dataUser.observe(this, Observer { data ->
            if (data != null) {
                findViewById<EditText>(R.id.editPenggunaAppointment).isEnabled = true
                findViewById<EditText>(R.id.editPenggunaAppointment).setOnClickListener {
                    val adapter = ListPenggunaAdapter(false)
                    adapter.setData(data)
                    dialogList("Pilih Pengguna") { view, dialog ->
                        view.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                        // The person dialog hides the search box and has no filter subscription.
                        view.findViewById<EditText>(R.id.editCariDialogDefault).visibility=View.GONE
                        val clickEvent = adapter.clickEvent.subscribe {
                            findViewById<EditText>(R.id.editPenggunaAppointment).setText(it.nama)
                            // A missing value falls back to a default instead of null: the id
                            // becomes "-", and the phone, kelurahan, BPJS number and birth date
                            // become "0".
                            idUser = it.id ?: "-"
                            noUser = it?.noTelp ?: "0"
                            idKelurahan = it?.idKelurahan ?: "0"
                            noBpjs = it?.noBpjs ?: "0"
                            tanggalLahir = it?.tanggalLahir ?: "0"
                            // A picked user without a record number sends no id_pasien, not the
                            // previous user's.
                            noRM = it?.noRm

                            namaUser = it.nama ?: ""
//                        cek spinner cara bayar

                            val caraBayar = findViewById<Spinner>(R.id.spinnerCaraBayar).selectedItem.toString()
                            if (caraBayar == "Bayar Sendiri") {
                                if (idDokter != "") {
                                    findViewById<Button>(R.id.btnSend).isEnabled = true
                                }
                            } else {
                                findViewById<Button>(R.id.btnSend).isEnabled =idDokter != "" && idAsuransi != ""
                            }
                            findViewById<EditText>(R.id.editNoBpjs).setText(it?.noBpjs ?: "")
                            // The insurer name is looked up by ID in dataAsuransi, and an
                            // unmatched ID writes an empty string. If the person has no insurer,
                            // the field keeps its previous text.
                            if (it.idAsuransi != null) {
                                findViewById<EditText>(R.id.editAsuransiAppointment).setText(
                                        dataAsuransi.firstOrNull { asuransi ->
                                            asuransi.iD == it.idAsuransi
                                        }?.nAMA
                                                ?: ""
                                )
                            }


                            dialog.dismiss()
                        }
                        // Disposing on dismiss stops a closed dialog's adapter from still writing
                        // into this activity's fields.
                        dialog.setOnDismissListener {
                            clickEvent.dispose()
                        }
                    }
                }
            }
        })
        vm.dataAsuransi.observe(this, Observer { dataAsuransi = it })
        // The doctor field is enabled only when a doctor list arrives. Picking a date or a unit
        // disables it again.
        vm.dataDokter.observe(this, Observer { data ->
            if (data != null) {
                findViewById<EditText>(R.id.editDokterUnitAppointment).isEnabled = true
                findViewById<EditText>(R.id.editDokterUnitAppointment).setOnClickListener {
                    val adapter = DokterUnitAdapter()
                    adapter.setData(data.toMutableList())
                    dialogList("Pilih Dokter") { view, dialog ->
                        view.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                        val clickEvent = adapter.clickEvent.subscribe {
                            findViewById<EditText>(R.id.editDokterUnitAppointment).setText(it?.NAMADOKTER)
                            // The `!!` throws if the chosen schedule has no doctor id or schedule
                            // id. Send is enabled here whether or not a person is chosen, and the
                            // send handler checks for a person.
                            idDokter = it.IDDOKTER!!
                            idjadwaldokter = it.IDJADWALDOKTER!!
                            findViewById<Button>(R.id.btnSend).isEnabled = true
                            dialog.dismiss()
                        }
                        // Each change to the search text runs the adapter's filter, so the list
                        // narrows as the user types.
                        val search = RxTextView.textChanges(view.findViewById<EditText>(R.id.editCariDialogDefault)).subscribe {
                            adapter.filter.filter(it)
                        }
                        dialog.setOnDismissListener {
                            clickEvent.dispose()
                            search.dispose()
                        }
                    }
                }
            }
        })

        // The unit field is never disabled in this file. It only gets a click listener once a unit
        // list has arrived.
        vm.data.observe(this, Observer { data ->
            if (data != null) {
                findViewById<EditText>(R.id.editUnitAppointment).setOnClickListener {
                    val adapter = UnitAdapter()
                    adapter.setData(data.toMutableList())
                    dialogList("Pilih Klinik") { view, dialog ->
                        view.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                        // Picking a unit clears the doctor choice, and then requests that unit's
                        // doctors for whatever text the date field currently shows.
                        val clickEvent = adapter.clickEvent.subscribe {
                            idDokter = ""
                            findViewById<EditText>(R.id.editDokterUnitAppointment).isEnabled = false
                            findViewById<EditText>(R.id.editDokterUnitAppointment).text.clear()
                            findViewById<EditText>(R.id.editUnitAppointment).setText(it?.nama)
                            findViewById<EditText>(R.id.editIdUnitAppointment).setText(it?.id)
                            dialog.dismiss()
                            val params = hashMapOf<String, String>()
                            params["id_unit"] = it.id
                            params["tanggal"] = findViewById<EditText>(R.id.editTglAppointment).text.toString()
                            vm.getDokterUnit(params)
                            idUnit = it?.id
                            namaUnit = it?.nama ?: ""
                            // The button stays off until a doctor from the new list is chosen
                            // through the dataDokter observer.
                            findViewById<Button>(R.id.btnSend).isEnabled = false

                        }
                        val search = RxTextView.textChanges(view.findViewById<EditText>(R.id.editCariDialogDefault)).subscribe {
                            adapter.filter.filter(it)
                        }
                        dialog.setOnDismissListener {
                            clickEvent.dispose()
                            search.dispose()
                        }
                    }
                }
            }
        })
        // Person-list loading events are handled here. On failure with a message, "Ulangi" shows
        // the loader and asks for the list again. The other button closes the screen.
        vmUser.eventUser.observe(this, Observer {
            if (it != null) {
                if (!it.isLoading) {
                    // The loader is hidden only if one exists and is showing, because the first
                    // request starts without a loader.
                    if (lDialog != null&&lDialog!!.isShowing) {
                        hideLoading()
                    }
                }
                if (it?.isSuccess == false) {
                    if (it.message != null) {
                        dialogYesNo(isCancel = false) { dialog, view ->
                            view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            view.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            view.findViewById<TextView>(R.id.textIsiDialog).text = it.message
                            view.findViewById<Button>(R.id.btnYesDialog).text = "Ulangi"
                            view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                showLoading2("Mengambil data pengguna...")
                                val param = hashMapOf<String, String>()
                                param["id"] = sessionPref.idUser()!!
                                vmUser.getData(param)
                                dialog.dismiss()
                            }
                            view.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                                dialog.dismiss()
                                finish()
                            }
                        }
                    }
                }
            }
        })
        // These are the loading events for the doctor list. The `!!` throws if an event carries a
        // null isSuccess, and only failures show their message.
        vm.event3.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data Dokter Unit...")
                } else {
                    lDialog?.dismiss()
                }
                val success = it.isSuccess!!
                if (it.message != null) {
                    if (!success)
                        toast(it.message)
                }
            }
        })
        // These are the loading events for the unit list, and they follow the same rules as the
        // doctor-list events above.
        vm.event2.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data Unit...")
                } else {
                    hideLoading()
                }
                val success = it.isSuccess!!
                if (it.message != null) {
                    if (!success)
                        toast(it.message)
                }
            }
        })
        // The result of vm.save is handled here. The dialog appears only when both a message and a
        // success flag are present, and its second button is hidden. On success, "Tutup" also
        // closes the activity.
        vm.event.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengirim Appointment...")
                } else {
                    hideLoading()
                }
                if (it.message != null && it.isSuccess != null) {
                    dialogYesNo(false) { dialog, view ->
                        if (it.isSuccess) {
                            view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_success)
                            view.findViewById<TextView>(R.id.textJudulDialog).text = "Sukses"
                        } else {
                            view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            view.findViewById<TextView>(R.id.textJudulDialog).text = "Perhatian"
                        }
                        view.findViewById<TextView>(R.id.textIsiDialog).text = it.message
                        view.findViewById<Button>(R.id.btnYesDialog).text = "Tutup"
                        view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener { _ ->
                            dialog.dismiss()
                            if (it.isSuccess)
                                finish()
                        }
                        view.findViewById<Button>(R.id.btnNoDialog).visibility = View.GONE
                    }
                }
            }
        })
        // Cancellation events are handled here. A successful event closes the activity, and any
        // message is toasted as well. The `!!` throws on a null success flag.
        vm.eventCancel.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Membatalkan Perjanjian...")
                } else {
                    hideLoading()
                }
                if (it.isSuccess!!)
                    finish()
                if (it.message != null)
                    toast(it.message)
            }
        })
    }


    /**
     * The picked date is stored with its month converted to 1-based, and the day is padded to two
     * digits. For example, day 5 with monthOfYear 2 stores thisAMonth 3. The field then shows
     * "05-", the result of converting "3" from MM to MMM, a dash and the year.
     */
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        thisAMonth = monthOfYear + 1
        thisADay = dayOfMonth
        thisAYear = year
        val tanggal = if (thisADay.toString().length == 1) "0" + thisADay else thisADay.toString()
        findViewById<EditText>(R.id.editTglAppointment).setText("$tanggal-" +
                "${Tools.changeDateFormat(thisAMonth.toString(), "MM", "MMM")}-$year")
    }

    /**
     * monthOfYear is 0-based here. The minimum date is the creation-time value of date, so days
     * before the screen was opened cannot be chosen.
     */
    fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, monthOfYear, dayOfMonth)
                .minDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                .build()
                .show()
    }


}

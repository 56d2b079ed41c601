/*
 * Runs the APS registration form: the user picks a date, a clinic unit, a doctor for that unit and
 * date, a registered person and one or more examinations, and the appointment is then handed to
 * the payment screen. Tariffs, units and the user list load in onCreate. Choosing a unit asks the
 * view model for that unit's doctors on the chosen date, and choosing a doctor asks for that
 * doctor's admin fee, which lands in dataBiaya. Observers in vmHandle wire each picker dialog only
 * after its list arrives, and they drive the loading and error dialogs. The selections live in the
 * activity's fields and in listAPSUp, which the send button totals and postDialog packs into an
 * AppointmentAPS.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataAPS
import com.lorvotia.rsudsaragih.model.response.user.User
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.appointment.DokterUnitAdapter
import com.lorvotia.rsudsaragih.view.activities.appointment.ListPenggunaAdapter
import com.lorvotia.rsudsaragih.view.activities.appointment.UnitAdapter
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_aps.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class APSActivity : BaseActivity() {

    /**
     * Shared calendar that holds the chosen appointment date. It is reset to the three fields
     * below, captured when the activity was created, each time the picker opens.
     */
    private val date = Calendar.getInstance()
    private val thisADay = date.get(Calendar.DAY_OF_MONTH)
    private val thisAMonth = date.get(Calendar.MONTH)
    private val thisAYear = date.get(Calendar.YEAR)
    /**
     * Spinner labels. Index 0 is the placeholder, so spinner position p maps to listTarif[p - 1].
     */
    private var namaTarif: MutableList<String> = mutableListOf()
    private var listTarif: MutableList<DataAPS> = mutableListOf()
    /**
     * Admin fee item for the chosen doctor. Only the dataAdmin observer assigns it, and the send
     * button reads it, so a fee is expected to have arrived before sending.
     */
    private lateinit var dataBiaya: APSSendItem
    /**
     * Sum of the totals in listAPSUp. It is recomputed on every send and passed to the payment
     * screen.
     */
    private var totalBayar = 0
    /**
     * Items sent with the appointment. Each spinner pick appends one, the adapter's remove event
     * deletes one, and sending appends the admin fee if it is not already there.
     */
    private val listAPSUp: MutableList<APSSendItem> = mutableListOf()
    private lateinit var click: Disposable
    private lateinit var register: ActivityResultLauncher<Intent>
    private lateinit var dataUser: User
    private lateinit var daftarMessage: String
    /**
     * When true, the send button shows the duplicate-registration warning instead of continuing.
     */
    private var isDaftar = false
    private val tarifAdapter = TarifAdapter()
    private val vm by viewModel<APSViewModel>()
    private val vmUser by viewModel<ListPenggunaViewModel>()

    /**
     * Current selections. An empty string means nothing has been picked yet, and the checks that
     * enable btnSendAPS rely on that.
     */
    var idDokter = ""
    var idJadwalDokter = ""
    var idUnit = ""
    var namaUnit = ""
    var idUser = ""
    var namaUser = ""
    var noUser = ""
    var tanggalLahir = ""
    var idPenduduk = ""
    var noRM = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aps)
        setToolbar("Pendaftaran APS")
        getSession()

        initRecycler(recyclerAPS)
        recyclerAPS.adapter = tarifAdapter

        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts. RESULT_OK from the payment screen closes this form too.
        register =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

        daftarMessage =
            "Maaf, Anda telah melakukan Pendaftaran online sebelumnya, Anda tidak bisa melakukan dua kali pendaftaran yang sama, silakan menunggu registrasi dari petugas."
        // The session JSON supplies ID_PENDUDUK and ID_KELURAHAN for the appointment built in
        // postDialog.
        dataUser = Gson().fromJson(sessionPref.session(), User::class.java)

        val mapUser = hashMapOf<String, String>()
        // The user list is fetched for the logged-in account id, and the !! asserts that a session
        // id exists.
        mapUser["id"] = sessionPref.idUser()!!
        vm.getDataAPS()
        vm.getUnit()
        vmUser.getData(mapUser)
        // Prefills today's date, so the empty-date check on send fires only if the field has been
        // cleared.
        editTglAppointmentAPS.setText(Tools.dateFormat(date.time))

        editTglAppointmentAPS.setOnClickListener {
            // Tapping the date field enables the unit field. The unit picker itself is wired only
            // once vm.dataUnit delivers.
            editUnitAppointmentAPS.isEnabled = true
            datePickTglAppointment()
        }
        btnSendAPS.setOnClickListener {
            if (isDaftar) {
                dialogDaftar2kali(daftarMessage)
            } else if (editTglAppointmentAPS.text.isEmpty()) {
                toast("Tanggal belum dipilih")
                scrollAPS.scrollTo(0, 0)
            } else if (listAPSUp.isEmpty()) {
                toast("Pemeriksaan Tidak boleh kosong")
            } else {

                // Reset first so that a repeated send does not add onto the previous sum.
                totalBayar = 0
                // contains uses equals, so sending again after returning from the payment screen
                // does not add the fee twice. Example: tariffs of 50000 and 25000 plus a 10000 fee
                // give totalBayar 85000, and a null total adds nothing.
                if (!listAPSUp.contains(dataBiaya)) listAPSUp.add(dataBiaya)
                listAPSUp.forEach {
                    if (it.total != null) totalBayar += Integer.parseInt(it.total)
                }
                postDialog()
            }
        }

        spinnerTarifAPS.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 is the "Pilih Pemeriksaan" placeholder
                    if (position != 0) {
                        if (textTarifAPS.visibility == View.GONE) {
                            textTarifAPS.visibility = View.VISIBLE
                        }
                        // listTarif[position - 1] skips the placeholder. idDokter is copied at
                        // this moment, so an item added before a doctor is picked carries an empty
                        // id and keeps it after the doctor changes.
                        listAPSUp.add(
                            APSSendItem(
                                listTarif[position - 1].layanan,
                                listTarif[position - 1].idIndukTarif,
                                listTarif[position - 1].total,
                                "1",
                                listTarif[position - 1].total,
                                idDokter,
                                "",
                                "",
                                listTarif[position - 1].idKelas
                            )
                        )
                        // Returning to the placeholder lets the same examination be picked again,
                        // adding another row. The callback this triggers at position 0 is ignored.
                        spinnerTarifAPS.setSelection(0)
                        tarifAdapter.setData(listAPSUp)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        vmHandle()

        // Removes the row at the index the adapter exposes as position when a row's remove event
        // fires. This subscription is disposed in onDestroy.
        click = tarifAdapter.clickEvent.subscribe {
            listAPSUp.removeAt(tarifAdapter.position)
            tarifAdapter.setData(listAPSUp)
        }
    }

    private fun vmHandle() {
        // The unit field does nothing until units arrive. Each tap builds a fresh adapter and
        // dialog, and both subscriptions are disposed when the dialog is dismissed.
        vm.dataUnit.observe(this) { data ->
            if (data != null) {
                editUnitAppointmentAPS.setOnClickListener {
                    val unitAdapter = UnitAdapter()
                    unitAdapter.setData(data.toMutableList())
                    dialogList("Pilih Klinik") { v, d ->
                        v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = unitAdapter
                        val click = unitAdapter.clickEvent.subscribe {
                            editUnitAppointmentAPS.setText(it.nama)
                            idUnit = it.id
                            namaUnit = it.nama
                            d.dismiss()

                            // Doctors are fetched for the chosen unit on the date currently in the
                            // date field. Results come back through vm.dataDokter and status
                            // through vm.event4.
                            val mapJadwal = hashMapOf<String, String>()
                            mapJadwal["id_unit"] = it.id
                            mapJadwal["tanggal"] = editTglAppointmentAPS.text.toString()
                            vm.getDokterUnit(mapJadwal)

                            // Send stays disabled until a doctor is picked for the new unit.
                            btnSendAPS.isEnabled = false
                        }
                        val searchEvent = RxTextView.textChanges(v.findViewById<EditText>(R.id.editCariDialogDefault))
                        val search = searchEvent.subscribe {
                            unitAdapter.filter.filter(it)
                        }

                        d.setOnDismissListener {
                            click.dispose()
                            search.dispose()
                        }
                    }
                }
            }
        }

        // Each new doctor list re-enables the doctor field and replaces its click listener with
        // one bound to that list.
        vm.dataDokter.observe(this) { data ->
            if (data != null) {
                editDokterUnitAppointmentAPS.isEnabled = true
                editDokterUnitAppointmentAPS.setOnClickListener {
                    val dokterUnitAdapter = DokterUnitAdapter()
                    dokterUnitAdapter.setData(data.toMutableList())
                    dialogList("Pilih Dokter") { v, d ->
                        v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = dokterUnitAdapter
                        val click = dokterUnitAdapter.clickEvent.subscribe {
                            editDokterUnitAppointmentAPS.setText(it.NAMADOKTER)
                            // IDDOKTER is asserted non-null, and a missing schedule id is sent as
                            // "0".
                            idDokter = it.IDDOKTER!!
                            idJadwalDokter = it.IDJADWALDOKTER ?: "0"
                            // Send is enabled only once a user has also been picked. The user
                            // picker makes the mirror check at its own pick.
                            if (idUser != "") btnSendAPS.isEnabled = true
                            // Requests this doctor's admin fee, and the result replaces dataBiaya
                            // through vm.dataAdmin.
                            vm.biayaAdmin(idDokter)
                            d.dismiss()
                        }
                        val searchEvent = RxTextView.textChanges(v.findViewById<EditText>(R.id.editCariDialogDefault))
                        val search = searchEvent.subscribe {
                            dokterUnitAdapter.filter.filter(it)
                        }

                        d.setOnDismissListener {
                            click.dispose()
                            search.dispose()
                        }
                    }
                }
            }
        }

        vmUser.dataUser.observe(this) { data ->
            if (data != null) {
                editPenggunaAppointmentAPS.isEnabled = true
                editPenggunaAppointmentAPS.setOnClickListener {
                    val adapterUser = ListPenggunaAdapter(false)
                    adapterUser.setData(data)
                    dialogList("Pilih Pengguna") { v, d ->
                        v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapterUser
                        // The user list is shown without the search box.
                        v.findViewById<EditText>(R.id.editCariDialogDefault).visibility = View.GONE
                        val click = adapterUser.clickEvent.subscribe {
                            editPenggunaAppointmentAPS.setText(it.nama)
                            // Missing user fields fall back to "-" or "0". A null id therefore
                            // becomes "-", which passes the non-empty checks.
                            idUser = it.id ?: "-"
                            noUser = it.noTelp ?: "0"
                            idPenduduk = it.idPenduduk ?: "0"
                            tanggalLahir = it.tanggalLahir ?: "0"
                            noRM = it.noRm ?: "0"
                            namaUser = it.nama ?: ""
                            if (idDokter != "" && idUser != "") btnSendAPS.isEnabled = true
                            d.dismiss()
                        }

                        d.setOnDismissListener {
                            click.dispose()
                        }
                    }
                }
            }
        }

        // On a failed user fetch, Yes retries with the same account id and No closes the screen.
        vmUser.eventUser.observe(this) {
            if (it != null) {
                if (!it.isLoading && lDialog!=null && lDialog!!.isShowing) hideLoading()
                if (it.isSuccess != null) {
                    if(!it.isSuccess && it.message!=null){
                        dialogYesNo(false) { d, v ->
                            v.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            v.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            v.findViewById<TextView>(R.id.textIsiDialog).text = it.message
                            v.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                d.dismiss()
                                showLoading2("Mengambil data pengguna...")
                                val mapUser = hashMapOf<String, String>()
                                mapUser["id"] = sessionPref.idUser()!!
                                vmUser.getData(mapUser)
                            }
                            v.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                                d.dismiss()
                                finish()
                            }
                        }

                    }
                }
            }
        }

        vm.dataAPS.observe(this) {
            // A null or empty tariff list leaves the previous spinner contents. Otherwise both
            // lists are rebuilt together, so labels and listTarif stay aligned by the one-slot
            // offset.
            if (it != null && it.isNotEmpty()) {
                listTarif = it.toMutableList()
                namaTarif.clear()
                namaTarif.add("Pilih Pemeriksaan")
                it.forEach {
                    // layanan is asserted non-null for every tariff.
                    namaTarif.add(it.layanan!!)
                }
                val adapterType =
                    ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        namaTarif
                    )
                spinnerTarifAPS.adapter = adapterType

            }
        }

        // Feeds dataBiaya, which the send button appends to listAPSUp. Another doctor's fee takes
        // the place of the one an earlier send put there.
        vm.dataAdmin.observe(this) {
            if (it != null) {
                // remove returns true only when the old fee was already in listAPSUp from an
                // earlier send, and only then is the adapter refreshed.
                if (::dataBiaya.isInitialized && listAPSUp.remove(dataBiaya)) tarifAdapter.setData(listAPSUp)
                dataBiaya = it
            }
        }

        // Tariff-load status. Any open loading dialog is closed first, so at most one shows at a
        // time. A failure with a message opens a retry dialog and also shows the message as a
        // toast.
        vm.event5.observe(this) {
            if (lDialog != null && lDialog!!.isShowing) hideLoading()
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data APS...")
                } else {
                    hideLoading()
                }

                if (it.message != null) {
                    // isSuccess is asserted non-null whenever a message is present.
                    if (!it.isSuccess!!) {
                        dialogYesNo(false) { d, v ->
                            v.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            v.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            v.findViewById<TextView>(R.id.textIsiDialog).text = it.message ?: "Gagal mengambil data tarif"
                            v.findViewById<Button>(R.id.btnYesDialog).text = "Ulangi"
                            v.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                d.dismiss()
                                showLoading2("Mengambil data tarif...")
                                // Retry reloads the tariffs, which rebuilds the spinner through
                                // vm.dataAPS.
                                vm.getDataAPS()
                            }
                            v.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                                d.dismiss()
                                finish()
                            }
                        }
                    }
                }

                if (it.message != null) {
                    if (!it.isSuccess!!) {
                        if (it.message == resources.getString(R.string.noInternet))
                            toast(resources.getString(R.string.noInternet))
                        else
                            toast(it.message)
                    }
                }
            }
        }

        // On failure, Ulangi repeats biayaAdmin for the doctor currently in idDokter, and the
        // other button closes the screen.
        vm.event6.observe(this) {
            if (lDialog != null && lDialog!!.isShowing) hideLoading()
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data Dokter...")
                } else {
                    hideLoading()
                }
                if (it.isSuccess != null) {
                    if (!it.isSuccess) {
                        dialogYesNo(false) { d, v ->
                            v.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            v.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            v.findViewById<TextView>(R.id.textIsiDialog).text = it.message ?: "Gagal mengambil data tarif"
                            v.findViewById<Button>(R.id.btnYesDialog).text = "Ulangi"
                            v.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                d.dismiss()
                                vm.biayaAdmin(idDokter)
                            }
                            v.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                                d.dismiss()
                                finish()
                            }
                        }
                    }
                }

            }
        }

        // Doctor-list status. A failure shows a toast and disables the doctor field, so its
        // earlier listener cannot be reached until a later list re-enables it.
        vm.event4.observe(this) {
            if (lDialog != null && lDialog!!.isShowing) hideLoading()
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data Dokter Unit...")
                } else {
                    hideLoading()
                }
                if (it.isSuccess != null) {
                    if (!it.isSuccess && it.message != null) {
                        toast(it.message)
                        editDokterUnitAppointmentAPS.isEnabled = false
                    }
                }

            }
        }

        // Unit-list status. isSuccess is asserted non-null even for loading events, and failures
        // are only shown as toasts.
        vm.event2.observe(this) {
            if (lDialog != null && lDialog!!.isShowing) hideLoading()
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data Unit...")
                } else {
                    hideLoading()
                }
                if (it.isSuccess!!) {
                }

                if (it.message != null) {
                    if (!it.isSuccess) {
                        if (it.message == resources.getString(R.string.noInternet))
                            toast(resources.getString(R.string.noInternet))
                        else
                            toast(it.message)
                    }
                }
            }
        }
    }

    /**
     * Builds the appointment after a 500 ms delay on the main thread. The payload goes through
     * sessionPref.intent as JSON, while only totalBayar travels as an intent extra.
     */
    private fun postDialog() {
        Handler(Looper.getMainLooper()).postDelayed({
            val tgl = editTglAppointmentAPS.text.toString()
            val nama = editUnitAppointmentAPS.text.toString()
            // This local copy shadows the field of the same name, and an empty birth date stays
            // empty.
            var tanggalLahir = ""
            if (this.tanggalLahir != "") tanggalLahir = this.tanggalLahir

            // By this point listAPSUp already holds the admin fee appended by the send button.
            val dataSend = AppointmentAPS(
                idUnit,
                idDokter,
                tgl,
                idUser,
                noRM,
                namaUser,
                nama,
                tanggalLahir,
                "0",
                "",
                "",
                dataUser.ID_PENDUDUK,
                dataUser.ID_KELURAHAN,
                idJadwalDokter,
                "",
                listAPSUp,
                "aps",
                "",
                "",
                ""
            )

            Log.d("PARAM", dataSend.toString())
            sessionPref.intent(Gson().toJson(dataSend))

            val intent = Intent(this, APSPilihPembayaranActivity::class.java)
            intent.putExtra("totalBayar", totalBayar)
            // Launched through register so that RESULT_OK can finish this activity.
            register.launch(intent)

        }, 500)
    }

    /**
     * Opens the date picker on the day the activity was created and allows only that day or later.
     */
    private fun datePickTglAppointment() {
        val datePickerOnDataListener =
            DatePickerDialog.OnDateSetListener { view, year, month, day ->
                date.set(Calendar.YEAR, year)
                date.set(Calendar.MONTH, month)
                date.set(Calendar.DAY_OF_MONTH, day)
                editTglAppointmentAPS.setText(Tools.dateFormat(date.time))

                // A new date clears the chosen doctor and disables send. If a unit is already
                // chosen, its doctors are fetched again for the new date.
                idDokter = ""
                editDokterUnitAppointmentAPS.text.clear()
                btnSendAPS.isEnabled = false
                if (editUnitAppointmentAPS.text.isNotEmpty()) {
                    val mapJadwal = hashMapOf<String, String>()
                    mapJadwal["id_unit"] = idUnit
                    mapJadwal["tanggal"] = editTglAppointmentAPS.text.toString()
                    editDokterUnitAppointmentAPS.isEnabled = true
                    vm.getDokterUnit(mapJadwal)
                }
            }

        // Resetting date here means the picker ignores any earlier pick and opens on the creation
        // day. minDate then uses that instant, including its time of day.
        date.set(Calendar.YEAR, thisAYear)
        date.set(Calendar.MONTH, thisAMonth)
        date.set(Calendar.DAY_OF_MONTH, thisADay)
        val datePicker = DatePickerDialog(
            this,
            datePickerOnDataListener,
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.datePicker.minDate = date.timeInMillis
        datePicker.show()
    }

    /**
     * Warning dialog with a single Tutup button, because the No button is hidden.
     */
    private fun dialogDaftar2kali(pesan: String) {
        dialogYesNo(true) { d, v ->
            v.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_warning)
            v.findViewById<TextView>(R.id.textJudulDialog).text = "Perhatian"
            v.findViewById<TextView>(R.id.textIsiDialog).text = pesan
            v.findViewById<Button>(R.id.btnYesDialog).text = "Tutup"
            v.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                d.dismiss()
            }
            v.findViewById<Button>(R.id.btnNoDialog).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the tariff adapter subscription made in onCreate. Dialog subscriptions are
        // disposed when each dialog is dismissed.
        click.dispose()
    }


}

/*
 * Turns a BPJS referral lookup into a visit submission, shown as a full-screen dialog. The caller
 * hands over the lookup result and the patient and user details through setData, which then
 * requests the unit list. The user picks a date, then a unit, which fetches that unit's doctors
 * for the chosen date, then a doctor, which enables the send button. Sending asks for confirmation
 * and builds a flat string map from the first referral entry plus the stored choices. Observers on
 * both view models drive the shared loading dialog, the pickers and the result alerts.
 */
package com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import cn.pedant.SweetAlert.SweetAlertDialog

import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseDialogFullFragment
import com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataBpjs
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentViewModel
import com.lorvotia.rsudsaragih.view.activities.appointment.DokterUnitAdapter
import com.lorvotia.rsudsaragih.view.activities.appointment.UnitAdapter

import java.util.Calendar

import kotlinx.android.synthetic.main.dialog_pilih_default.view.*
import kotlinx.android.synthetic.main.fragment_kunjungan_bpjs.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class KunjunganBpjsFragment : BaseDialogFullFragment() {

    /**
     * Performs the send; its event stream drives the loading dialog and the final success or
     * failure alert.
     */
    private val vm by viewModel<KunjunganBpjsViewModel>()

    /**
     * Assigned only in setData; every read, in the delayed block and in kirim(), assumes setData
     * has already run.
     */
    private lateinit var dataCariBpjs: DataBpjs
    /**
     * Supplies the unit list and the per-unit doctor schedules, each with its own loading and
     * error event stream.
     */
    private val vmA by viewModel<AppointmentViewModel>()

    /**
     * Unit and doctor choices stay empty until picked, and a new date resets all four to empty so
     * a choice made for another day is never sent.
     */
    private var unit = ""
    private var idUnit = ""
    private var idJadwal = ""
    private var idDokter = ""
    /**
     * These three are copied in from setData's arguments by its delayed block and sent unchanged.
     */
    private var noRM = ""
    private var idPengguna = ""
    private var faskes = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is set in onCreate, before the dialog window is created from it.
        setStyle(STYLE_NORMAL, R.style.dialog_full)
    }

    override fun onStart() {
        super.onStart()
        // With no dialog window there is nothing to animate, so the slide animation is skipped.
        if (dialog == null) {
            return
        }
        dialog?.window?.setWindowAnimations(R.style.dialog_animation_slide)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kunjungan_bpjs, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        setToolbar("Kunjungan BPJS")
        setDate()
        // Observers are registered here, before setData's delayed unit request can deliver
        // results.
        vmHandle()
        btnSendKunjBpjs.setOnClickListener {
            // The confirmation replaces the shared pDialog; the cancel button is hidden, so the
            // only way forward from it is confirm, which dismisses it and calls kirim().
            setPDialog(SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE))
            pDialog?.let { it ->
                it.titleText = "Perhatian"
                it.contentText = "Apakah Anda ingin mengirim kunjungan?"
                it.cancelText = "Batal"
                it.confirmText = "Kirim"
                it.setCancelClickListener { it.dismissWithAnimation() }
                it.showCancelButton(false)
                it.setConfirmClickListener {
                    it.dismissWithAnimation()
                    kirim()
                }
            }
            pDialog?.show()
        }

        editTglKunjBpjs.setOnClickListener { datePickTglAppointment() }
    }


    /**
     * Stores the lookup result at once, but sets the name field, the patient details and the unit
     * request only later.
     */
    fun setData(data: DataBpjs,
                noRM: String,
                idPengguna: String,
                faskes: String) {
        dataCariBpjs = data
        // The fields below and the unit request are set only after this one-second delay, so
        // kirim() sends noRM, id_pengguna and faskes as empty strings until it has run. A screen
        // closed before then has no views left, and nothing is done.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view == null) return@postDelayed
            // This dismisses whatever the shared pDialog holds at that moment, such as a loading
            // dialog left by the lookup.
            pDialog?.dismissWithAnimation()
            // The name comes from the first referral entry only, and is empty if any link in the
            // chain is null.
            editNamaKunjBpjs.setText(dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.nama ?: "")
            this.noRM = noRM
            this.idPengguna = idPengguna
            this.faskes = faskes

            // The reply arrives through vmA.data, which is what makes the unit field clickable.
            vmA.getUnit()
        }, 1000)
    }

    /**
     * Only the name and date fields are validated; the unit and doctor are covered only by the
     * send button, which is enabled only after a doctor is picked.
     */
    private fun kirim() {
        val editTexts = arrayOf(
            editNamaKunjBpjs,
            editTglKunjBpjs
        )

        if (FormValidation.validate(editTexts.toList())) {
            val p = hashMapOf<String, String>()
            // Every referral value is read from entry 0, and any null along the chain becomes an
            // empty string rather than an error.
            p["nik"] = dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.nik?: ""
            p["norm"] = noRM
            p["id_unit"] = idUnit
            p["id_dokter"] = idDokter
            p["jenis_pelayanan"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.pelayanan?.kode?: ""
            p["dinsos"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.informasi?.dinsos?: ""
            p["noSKTM"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.informasi?.noSKTM?: ""
            p["prolanisPRB"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.informasi?.prolanisPRB?: ""
            p["kode_icd"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.diagnosa?.kode?: ""
            p["diagnosa_awal"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.diagnosa?.nama?: ""
            p["id_provider"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.provPerujuk?.kode?: ""
            p["provider"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.provPerujuk?.nama?: ""
            p["jenis_peserta"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.jenisPeserta?.keterangan?: ""
            p["kode_jenis_peserta"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.jenisPeserta?.kode?: ""
            p["kelas_sep"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.hakKelas?.keterangan?: ""
            p["id_kelas_sep"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.hakKelas?.kode?: ""
            p["no_kunjungan"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.noKunjungan?: ""
            p["kode_poli_sep"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.poliRujukan?.kode?: ""
            p["no_bpjs"]= dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.peserta?.noKartu?: ""
            p["id_pengguna"] = idPengguna
            p["nama_unit"] = unit
            p["id_jadwal_dokter"] = idJadwal
            // Sent in whatever format Tools.dateFormat gave the field, unlike tgl_rujukan below,
            // which is converted.
            p["tgl_appointment"] = editTglKunjBpjs.text.toString()
            p["faskes"] = faskes
            try {
                // The referral date is changed from yyyy-MM-dd to dd-MMM-yyyy. If it is null, the
                // !! throws inside the try, so the catch shows the failure toast and nothing is
                // sent.
                val tgl = Tools.changeDateFormat(dataCariBpjs.dataRujukanBpjs?.get(0)?.rujukan?.tglKunjungan!!,
                "yyyy-MM-dd", "dd-MMM-yyyy")

                p["tgl_rujukan"] = tgl

                vm.sendData(p)
            } catch (e: Exception) {
                toast("Data gagal di kirim")
            }
        }
    }

    /**
     * Today's time is taken once in setDate and becomes the picker's minimum date. The same
     * Calendar also holds the chosen day and seeds the picker each time it opens.
     */
    private var dateNow = 0L
    private val date: Calendar = Calendar.getInstance()
    private fun setDate() {
        dateNow = date.timeInMillis
        // The date field starts filled with today, so it passes validation even if the user never
        // opens the picker.
        editTglKunjBpjs.setText(Tools.dateFormat(date.time))
    }

    private fun datePickTglAppointment() {
        // Doctor schedules are fetched per date, so a new date clears the unit and doctor choices
        // and disables sending until a doctor is picked again.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            date.set(Calendar.YEAR, year)
            date.set(Calendar.MONTH, monthOfYear)
            date.set(Calendar.DATE, dayOfMonth)
            editTglKunjBpjs.setText(Tools.dateFormat(date.time))
            unit = ""
            idUnit = ""
            idJadwal = ""
            idDokter = ""
            editUnitAppointment.text?.clear()
            editDokterUnitAppointment.text?.clear()
            editDokterUnitAppointment.isEnabled = false

            btnSendKunjBpjs.isEnabled = false
        }

        val datePickerDialog =
            DatePickerDialog(requireContext(), dateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH))
        // Days before the fragment's first setDate call cannot be picked.
        datePickerDialog.datePicker.minDate = dateNow
        datePickerDialog.show()
    }

    private fun vmHandle() {
        // Loading shows a progress dialog, and any non-loading state dismisses the current shared
        // pDialog. A result alert appears only when both isSuccess and message are present.
        vm.event.observe(this) { it ->
            if (it != null) {
                if (it.isLoading) {
                    showLoading("Mengirim kunjungan")
                } else {
                    pDialog?.dismissWithAnimation()
                }

                if (it.isSuccess != null && it.message != null) {
                    if (it.isSuccess) {
                        setPDialog(SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE))
                        pDialog?.let { alert ->
                            alert.titleText = "Sukses"
                            alert.contentText = it.message ?: ""
                            alert.confirmText = "Tutup"
                            alert.setCancelable(false)
                            alert.showCancelButton(false)
                            alert.setConfirmClickListener {
                                alert.dismissWithAnimation()
                                // A successful send closes the host activity once the alert is
                                // confirmed.
                                activity?.finish()
                            }
                        }
                    } else {
                        setPDialog(SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE))
                        pDialog?.let { alert ->
                            alert.titleText = "Gagal"
                            alert.contentText = it.message
                            alert.confirmText = "Tutup"
                            alert.setCancelable(false)
                            alert.showCancelButton(false)
                            alert.setConfirmClickListener {
                                alert.dismissWithAnimation()
                            }
                        }

                    }
                    pDialog?.show()
                }
            }
        }

        // Each new unit list rebinds the click listener, and the listener keeps that list, so
        // every click opens a fresh dialog and adapter filled with the latest list.
        vmA.data.observe(viewLifecycleOwner) {
            if (it != null) {
                editUnitAppointment.setOnClickListener { _ ->
                    val builder = AlertDialog.Builder(requireContext())
                    val view = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
                    builder.setView(view)

                    val dialog = builder.create()
                    dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    dialog.show()

                    view.rvListDialog.initRecycler()
                    val adapter = UnitAdapter()
                    view.rvListDialog.adapter = adapter
                    adapter.setData(it.toMutableList())

                    // Picking a unit clears and disables the doctor field and fetches doctors for
                    // that unit and the current date text. Sending stays off until a doctor from
                    // the new list is chosen.
                    val selectItem = adapter.clickEvent.subscribe { selectedUnit ->
                        editDokterUnitAppointment.isEnabled = false
                        editDokterUnitAppointment.text?.clear()
                        editUnitAppointment.setText(selectedUnit.nama)
                        dialog.dismiss()
                        val param = hashMapOf<String, String>()
                        param["id_unit"] = selectedUnit.id
                        param["tanggal"] = editTglKunjBpjs.text.toString()

                        vmA.getDokterUnit(param)
                        unit = selectedUnit.nama
                        idUnit = selectedUnit.id
                        btnSendKunjBpjs.isEnabled = false
                    }

                    // Typing in the dialog's search box filters the adapter by the typed text.
                    val searchItem = RxTextView.textChanges(view.editCariDialogDefault).subscribe { query ->
                        adapter.filter.filter(query)
                    }

                    // Cancel closes the dialog and disposes both the click and search
                    // subscriptions.
                    view.btn_batal_dialog_default.setOnClickListener {
                        dialog.dismiss()
                        selectItem.dispose()
                        searchItem.dispose()
                    }
                }
            }
        }

        vmA.dataDokter.observe(viewLifecycleOwner) {
            if (it != null) {
                // The doctor field becomes usable only once a doctor list for the chosen unit has
                // arrived.
                editDokterUnitAppointment.isEnabled = true
                editDokterUnitAppointment.setOnClickListener { _ ->
                    val builder = AlertDialog.Builder(requireContext())
                    val view = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
                    view.tvJudulDialogDefault.text = "Pilih nama dokter"
                    builder.setView(view)

                    val dialog = builder.create()
                    dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    dialog.show()

                    view.rvListDialog.initRecycler()
                    val adapter = DokterUnitAdapter()
                    view.rvListDialog.adapter = adapter
                    adapter.setData(it.toMutableList())

                    val selectItem = adapter.clickEvent.subscribe { selectedDoctor ->
                        editDokterUnitAppointment.setText(selectedDoctor.NAMADOKTER)
                        idJadwal = selectedDoctor.IDJADWALDOKTER!!
                        idDokter = selectedDoctor.IDDOKTER!!
                        dialog.dismiss()
                        // This is the only place the send button is turned on, so a doctor must be
                        // picked after the latest date or unit change.
                        btnSendKunjBpjs.isEnabled = true
                    }

                    val searchItem = RxTextView.textChanges(view.editCariDialogDefault).subscribe { query ->
                        adapter.filter.filter(query)
                    }

                    view.btn_batal_dialog_default.setOnClickListener {
                        dialog.dismiss()
                        selectItem.dispose()
                        searchItem.dispose()
                    }
                }
            }
        }

        // Follows the doctor-list request. A failure with a message is shown as a toast; isSuccess
        // must be non-null here or the !! throws.
        vmA.event3.observe(this) { it ->
            it?.let {
                if (it.isLoading) showLoading("Mengambil data Dokter Unit...") else pDialog?.dismissWithAnimation()
                if (!it.isSuccess!! && it.message != null) toast(it.message)
            }
        }

        // Same handling for the unit-list request started from setData.
        vmA.event2.observe(this) { it ->
            it?.let {
                if (it.isLoading) showLoading("Mengambil data Unit...") else pDialog?.dismissWithAnimation()
                if (!it.isSuccess!! && it.message != null) toast(it.message)
            }
        }
    }

}

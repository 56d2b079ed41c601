/*
 * Shows a dialog that finds an existing patient by birth date and medical record number, then
 * offers to register that patient's phone number. validate() sends both fields to vm.getPasien.
 * The vm.data observer takes the first match, builds a parameter map and asks for confirmation.
 * Confirming calls vmRegister.registerBaru. On success the register observer passes the returned
 * message to the activity-scoped vmShared.setPassword and closes the dialog. Both view models'
 * event streams show and hide the loading dialog.
 */
package com.lorvotia.rsudsaragih.view.fragments.pasien_lama

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseDialogFragment
import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.login.LoginSharedViewModel
import com.lorvotia.rsudsaragih.view.fragments.register.RegisterFragment
import com.lorvotia.rsudsaragih.view.fragments.register.RegisterViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import kotlinx.android.synthetic.main.popup_register_pasien_lama.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

class PasienLamaFragment : BaseDialogFragment(), DatePickerDialog.OnDateSetListener {
    private var pasien: PasienItem? = null
    /**
     * Captured once when the fragment is built. thisAMonth starts as Calendar's zero-based month,
     * but onDateSet later stores it one-based.
     */
    private var date: Calendar = Calendar.getInstance()
    private var thisAYear: Int = date.get(Calendar.YEAR)
    private var thisAMonth: Int = date.get(Calendar.MONTH)
    private var thisADay: Int = date.get(Calendar.DAY_OF_MONTH)

    private val vm: PasienLamaViewModel by viewModel()
    private val vmRegister: RegisterViewModel by viewModel()
    private val vmShared: LoginSharedViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popup_register_pasien_lama, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        vmHandle()

        // The initial text uses today's day and month with year 1970, unpadded. For example, 5
        // March gives "5-", then the month "3" converted by Tools.changeDateFormat from pattern MM
        // to MMM, then "-1970".
        editTanggalLahir.setText("${thisADay}-" + Tools.changeDateFormat((thisAMonth + 1).toString(),
            "MM", "MMM")
                    + "-1970")

        editTanggalLahir.setOnClickListener {
            // The picker always opens at 1 January 1970 (month index 0), whatever the field
            // currently shows.
            showDate(1970, 0, 1, R.style.DatePickerSpinner)
        }

        btnCariNomorAnggota.setOnClickListener {
            validate()
        }

        btnPasienBaru.setOnClickListener {
            // The registration dialog is shown on the parent's manager before this one is
            // dismissed, so the handoff does not depend on this fragment staying attached.
            RegisterFragment().show(parentFragmentManager, "RegBaruFragment")
            dismiss()
        }

        editNoRekamMedis.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validate()
            }
            // Returning false leaves the Done action unconsumed, so the editor's default handling
            // still runs after the search starts.
            false
        }
    }

    private fun validate() {
        val list: List<EditText> = listOf(editTanggalLahir, editNoRekamMedis)
        // The request is only sent when FormValidation accepts both fields. The date text goes as
        // "tgllahir" and the record number as "norm".
        if(FormValidation.validate(list)) {
            val map = HashMap<String, String>()
            map["tgllahir"] = editTanggalLahir.text.toString()
            map["norm"] = editNoRekamMedis.text.toString()
            vm.getPasien(map)
        }
    }

    private fun vmHandle() {
        // Observes the registration that the confirm button in the vm.data dialog starts.
        vmRegister.event.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isLoading) {
                    // The phone number is taken from the patient chosen by the last lookup, or
                    // left empty if none was chosen yet.
                    showLoading("Mendaftarkan ${pasien?.NOTELP ?: ""}...")
                } else {
                    pDialog?.dismissWithAnimation()
                }
                it.isSuccess?.let { success ->
                    if (success) {
                        // The dialog closes only when a success event also carries a message. A
                        // success with a null message leaves it open.
                        it.message?.let { msg ->
                            vmShared.setPassword(msg)
                            dismiss()
                        }
                    } else {
                        // A failure without a message shows nothing beyond hiding the loader.
                        it.message?.let {
                            SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).apply {
                                confirmText = "Tutup"
                                titleText = it.toString()
                                setConfirmClickListener {
                                    dismissWithAnimation()
                                }
                            }.show()
                        }
                    }
                }
            }
        })

        vm.data.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Only the first result is used. An empty list shows a toast, and a null list is
                // ignored.
                if (it.size > 0) {
                    pasien = it[0]

                    val map = HashMap<String, String>()
                    // Most fields fall back to "" so the key is always sent. id_pengguna and
                    // no_bpjs are added only when present.
                    map["nama"] = pasien?.NAMA ?: ""
                    map["no_telp"] = pasien?.NOTELP ?: ""
                    map["no_rm"] = pasien?.NORM ?: ""
                    map["no_ktp"] = pasien?.NOKTP ?: ""
                    map["sex"] = pasien?.SEX ?: ""
                    map["alamat_jalan"] = pasien?.ALAMATJALAN ?: ""
                    map["tanggal_lahir"] = pasien?.TANGGALLAHIR ?: ""
                    map["status_pernikahan"] = pasien?.STATUSPERNIKAHAN ?: ""
                    map["id_agama"] = pasien?.IDAGAMA ?: ""
                    if (pasien?.IDPENGGUNA != null)
                        map["id_pengguna"] = pasien?.IDPENGGUNA ?: ""
                    if (pasien?.NOBPJS != null)
                        map["no_bpjs"] = pasien?.NOBPJS ?: ""
                    map["id_penduduk"] = pasien?.IDPENDUDUK ?: ""
                    map["id_pendidikan"] = pasien?.ID_PENDIDIKAN_TERAKHIR ?: ""
                    map["id_suku"] = pasien?.ID_SUKU ?: ""
                    map["id_kelurahan"] = pasien?.ID_KELURAHAN ?: ""
                    map["id_pekerjaan"] = pasien?.ID_PEKERJAAN ?: ""

                    SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).apply {
                        cancelText = "Tidak"
                        confirmText = "Daftar"
                        titleText = "Data ditemukan"
                        contentText = "Nomor ${pasien?.NOTELP ?: ""} " +
                                "atas nama ${pasien?.NAMA ?: "-"}?\n\n"
                        setCancelClickListener {
                            dismissWithAnimation()
                        }
                        setConfirmClickListener {
                            dismissWithAnimation()
                            // Logs only the parameter names, not their values.
                            Log.i("autolog", "params: ${map.keys}")
                            // Registration is sent only after the user confirms. Cancelling just
                            // closes the alert.
                            vmRegister.registerBaru(map)
                        }
                    }.show()
                } else {
                    toast("Data pasien tidak tersedia")
                }
            }
        })

        // Lookup status only drives the loader and failure toasts. Found data arrives separately
        // through vm.data.
        vm.event.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isLoading) {
                    showLoading("Mencari data pasien...")
                } else {
                    pDialog?.dismissWithAnimation()
                }
                it.isSuccess?.let { success ->
                    if (!success) {
                        toast(it.message ?: "Data tidak ditemukan")
                    }
                }
            }
        })
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so it is stored one-based before formatting.
        thisAMonth = monthOfYear + 1
        thisADay = dayOfMonth
        thisAYear = year

        // Day 7, month index 1, year 1990 gives thisAMonth 2 and text "07-", then "2" converted
        // from MM to MMM, then "-1990". Padding is decided from dayOfMonth's digit count.
        editTanggalLahir.setText(
            run {
                if (dayOfMonth.toString().length == 1)
                    "0$thisADay"
                else
                    "$thisADay"
            } + "-" + Tools.changeDateFormat(thisAMonth.toString(),
                "MM", "MMM")
                    + "-" + year
        )
    }

    /**
     * Builds a spinner-style picker with this fragment as the callback, so the chosen date comes
     * back through onDateSet. monthOfYear must be zero-based.
     */
    fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder()
            .context(context)
            .callback(this)
            .spinnerTheme(spinnerTheme)
            .defaultDate(year, monthOfYear, dayOfMonth)
            .build()
            .show()
    }
}

/*
 * The date comes from a spinner picker, and the search button sends it with the RM number to
 * getPasien. A loading dialog follows isLoading, and the reply either stores the first patient and
 * closes the screen or leaves a toast.
 */
package com.lorvotia.rsudsaragih.view.activities.pasien_lama

import android.os.Bundle
import android.widget.EditText
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.fragments.pasien_lama.PasienLamaViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import kotlinx.android.synthetic.main.activity_pasien_lama.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

/**
 * Finds an old patient by birth date and RM number for AddUserActivity: the patient found is
 * stored with sessionPref.pasien(json), which AddUserActivity's onResume fills its form from.
 */
class PasienLamaActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {
    private val vm: PasienLamaViewModel by viewModel()
    /**
     * Read once at creation, and used only for the picker's default month and day.
     */
    private val today = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pasien_lama)
        getSession()
        setToolbar("Pasien Lama")

        editTanggalLahir.setOnClickListener {
            // The picker opens on 1970 with today's month and day.
            SpinnerDatePickerDialogBuilder().context(this).callback(this).spinnerTheme(R.style.DatePickerSpinner)
                .defaultDate(1970, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).build().show()
        }

        btnCariPasienLama.setOnClickListener {
            // Both fields must pass FormValidation before anything is sent.
            if (FormValidation.validate(listOf<EditText>(editTanggalLahir, editNoRekamMedis))) {
                val map = HashMap<String, String>()
                map["tgllahir"] = editTanggalLahir.text.toString()
                map["norm"] = editNoRekamMedis.text.toString()
                vm.getPasien(map)
            }
        }

        vm.event.observe(this) {
            if (it.isLoading) showLoading("Mencari data pasien...") else pDialog?.dismissWithAnimation()
            // A failure that has no message falls back to a generic not-found toast.
            if (!it.isLoading && it.isSuccess == false) toast(it.message ?: "Data tidak ditemukan")
        }

        vm.data.observe(this) {
            if (!it.isNullOrEmpty()) {
                // Only the first match is kept. An empty list leaves the screen open and shows a
                // toast.
                sessionPref.pasien(Gson().toJson(it[0]))
                finish()
            } else toast("Data pasien tidak tersedia")
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The day is zero-padded, and monthOfYear counts from 0, so it is raised by 1. For 5 March
        // 1980 the text is "05-", then the month converted from "3" (MM) to MMM, then "-1980".
        val tgl = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
        editTanggalLahir.setText("$tgl-" + Tools.changeDateFormat("${monthOfYear + 1}", "MM", "MMM") + "-$year")
    }
}

/*
 * Checks a BPJS number through ProfileViewModel and shows the resulting status. The button calls
 * checkBpjs only for input longer than 12 characters. eventBpjs then drives the loading dialog,
 * the toasts and a status line taken from the event message. dataBpjs writes the status from the
 * participant's status description, so whichever observer fires last sets the text.
 */
package com.lorvotia.rsudsaragih.view.activities.bpjs

import android.os.Bundle
import android.view.View

import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.view.fragments.profile.ProfileViewModel

import kotlinx.android.synthetic.main.activity_pengecekan_bpjs.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class PengecekanBPJSActivity : BaseActivity() {

    private val vm: ProfileViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengecekan_bpjs)

        setToolbar("Pengecekan BPJS")
        btnBack.setOnClickListener { onBackPressed() }
        btnBpjs.setOnClickListener {
            // A 13-character number passes; 12 or fewer characters shows the error toast instead.
            if (edtNomorBpjs.length() > 12){
                vm.checkBpjs(edtNomorBpjs.text.toString())
            }else{
                toastLong("Nomor BPJS tidak sesuai")
            }
        }

        vm.eventBpjs.observe(this, {
            it?.let { e ->
                if (e.isLoading){
                    // The old result is hidden while a new check is loading.
                    textStatusBpjs.visibility = View.GONE
                    linearText.visibility = View.GONE
                    showLoading("Cek data BPJS...")
                }
                else pDialog?.dismissWithAnimation()

                if (e.isSuccess!!){
                    textStatusBpjs.visibility = View.VISIBLE
                    linearText.visibility = View.VISIBLE
                    textStatusBpjs.text = "Status : ${e.message ?: "-"}"
                }

                if (e.message != null) toast(e.message)
            }
        })

        vm.dataBpjs.observe(this) {
            it?.let {
                textStatusBpjs.visibility = View.VISIBLE
                linearText.visibility = View.VISIBLE
                // If peserta, statusPeserta or keterangan is missing, a dash is shown.
                textStatusBpjs.text = "Status : ${it.peserta?.statusPeserta?.keterangan ?: "-"}"
            }
        }
    }
}

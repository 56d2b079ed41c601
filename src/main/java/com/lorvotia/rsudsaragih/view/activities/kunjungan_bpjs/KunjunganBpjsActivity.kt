/*
 * Lets the signed-in user pick a patient from their user list, look up a BPJS referral for that
 * patient and open a visit form for it. onCreate registers all LiveData observers in vmHandle and
 * then starts the user fetch in setButton. Choosing a patient in the picker fills the BPJS number
 * and enables the referral field and both buttons. A search, started by the button or the
 * keyboard's search key, goes to vm.getData, and a found referral shows a summary dialog whose Ya
 * button opens KunjunganBpjsFragment. A QR scan returns a referral number through onActivityResult
 * under request code 123.
 */
package com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.utils.CustomableDialog
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.view.activities.appointment.ListPenggunaAdapter
import com.lorvotia.rsudsaragih.view.activities.qr_scan.QRScanActivity
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel

import kotlinx.android.synthetic.main.activity_kunjungan_bpjs.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class KunjunganBpjsActivity : BaseActivity() {

    /**
     * vm runs the referral lookup, and vmUser loads the patients that belong to the session user.
     */
    private val vm: KunjunganBpjsViewModel by viewModel()
    private val vmUser: ListPenggunaViewModel by viewModel()
    /**
     * Set by the patient picker, falling back to "0" when the picked item has no id or record
     * number, and later handed to KunjunganBpjsFragment.
     */
    var noRM = ""
    var idPengguna = ""

    /**
     * Written only by a successful scan; cari reads the text field, not this field.
     */
    private var noRujukan = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kunjungan_bpjs)
        setToolbar("Kunjungan BPJS")

        getSession()
        vmHandle()
        setButton()
    }

    private fun setButton() {
        btnCariKunjBpjs.setOnClickListener { cari() }

        btnScanKunjBpjs.setOnClickListener {
            if(checkCameraPermission()) {
                val intentScanQr = Intent(this, QRScanActivity::class.java)
                // 123 is the request code that onActivityResult checks before it accepts a scanned
                // value.
                startActivityForResult(intentScanQr, 123)
            }
            else
                requestMultiplePermission()
        }

        // Both branches return false, so the listener never reports the editor action as consumed.
        editRujukanKunjBpjs.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    cari()
                    false
                }
                else -> false
            }
        }

        // The !! throws if the session has no user id.
        vmUser.getData(hashMapOf("id" to sessionPref.idUser()!!))
    }

    private fun cari() {
        // The checks run in order and stop at the first match: no patient picked, failed form
        // validation (which shows nothing here), then a BPJS number shorter than 10 characters, so
        // a 9-digit entry is rejected.
        when {
            editPenggunaAppointment.text.isEmpty() ->
                toast("Pilih pengguna terlebih dahulu")
            !FormValidation.validate(listOf(editNoBpjsKunjBpjs, editRujukanKunjBpjs)) -> {}
            editNoBpjsKunjBpjs.text.length < 10 ->
                toast("Nomor BPJS tidak sesuai")
            else -> {
                // Spinner position 0 is sent as faskes "1" and any other position as "2"; nik is
                // always sent empty.
                vm.getData(hashMapOf(
                    "bpjs" to editNoBpjsKunjBpjs.text.toString(),
                    "nik" to "",
                    "faskes" to if(spinnerKunjBpjs.selectedItemPosition == 0) "1" else "2",
                    "rujukan" to editRujukanKunjBpjs.text.toString()
                ))
            }
        }

    }

    private fun vmHandle() {
        // Each emission installs a new click listener, so the picker always lists the most recent
        // user data.
        vmUser.dataUser.observe(this, { data ->
            if(data != null) {
                editPenggunaAppointment.isEnabled = true
                editPenggunaAppointment.setOnClickListener {
                    dialogList("Pilih Nama Pasien") { view, dialog ->
                        val adapter = ListPenggunaAdapter(false)
                        adapter.setData(data.toMutableList())
                        view.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter

                        adapter.clickEvent
                            .subscribe {
                                // A null noBpjs leaves the BPJS field empty but still enabled for
                                // manual entry.
                                idPengguna = it.id ?: "0"
                                noRM = it.noRm ?: "0"
                                editPenggunaAppointment.setText(it.nama)
                                editNoBpjsKunjBpjs.setText(it.noBpjs ?: "")
                                editNoBpjsKunjBpjs.isEnabled = true
                                editRujukanKunjBpjs.isEnabled = true
                                btnCariKunjBpjs.isEnabled = true
                                btnScanKunjBpjs.isEnabled = true
                                dialog.dismiss()
                            }
                        // Typing in the dialog's search box filters the adapter's list with each
                        // change.
                        RxTextView.textChanges(view.findViewById<EditText>(R.id.editCariDialogDefault))
                            .subscribe { adapter.filter.filter(it) }
                    }
                }
            }
        })

        vmUser.eventUser.observe(this, { event ->
            if (event != null) {
                if(event.isLoading)
                    showLoading("Mengambil data pengguna")
                else  {
                    // Dismisses only a loading dialog that is currently shown.
                    if(pDialog != null && pDialog!!.isShowing)
                        pDialog!!.dismissWithAnimation()
                }

                // A failure needs isSuccess false and a non-null message; a null isSuccess is not
                // treated as failure.
                if (event.isSuccess != null && !event.isSuccess && event.message != null) {
                    val dialog = SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    dialog.titleText = "Gagal"
                    dialog.contentText = "Gagal mengambil data pengguna"
                    dialog.confirmText = "Ulangi"
                    dialog.cancelText = "kembali"
                    // kembali closes the screen, while Ulangi repeats the user fetch; the dialog
                    // cannot be cancelled, so one of the two must be chosen.
                    dialog.setCancelClickListener {
                        dialog.dismissWithAnimation()
                        finish()
                    }
                    dialog.setConfirmClickListener {
                        dialog.dismissWithAnimation()
                        showLoading("Mengambil data pengguna...")
                        vmUser.getData(hashMapOf("id" to sessionPref.idUser()!!))
                    }
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }
        })

        // Null or empty results are ignored, and only the first result and its first
        // dataRujukanBpjs entry are used; any missing field shows as an empty string.
        vm.data.observe(this, { data ->
            if(data != null && data.isNotEmpty()) {
                val pesan = "Rujukan ditemukan\n" +
                        "Nama: ${data[0].dataRujukanBpjs?.get(0)?.rujukan?.peserta?.nama ?: ""}\n" +
                        "Umur: ${data[0].dataRujukanBpjs?.get(0)?.rujukan?.peserta?.umur?.umurSekarang ?: ""}\n" +
                        "Tanggal Rujukan: ${data[0].dataRujukanBpjs?.get(0)?.rujukan?.tglKunjungan ?: ""}\n" +
                        "Poli Tujuan: ${data[0].dataRujukanBpjs?.get(0)?.rujukan?.poliRujukan?.nama ?: ""}\n"

                // The shared success layout is restyled here: Tutup becomes a red text button and
                // the otherwise hidden Ya button is shown.
                val dialog = CustomableDialog(this, R.layout.dialog_success)
                dialog.findViewById<Button>(R.id.btnTutup).setOnClickListener { dialog.dismiss() }
                dialog.findViewById<Button>(R.id.btnTutup).setBackgroundColor(ContextCompat.getColor(this, R.color.bgTransparent))
                dialog.findViewById<Button>(R.id.btnTutup).setTextColor(ContextCompat.getColor(this, R.color.red))

                dialog.findViewById<Button>(R.id.btnYa).visibility = View.VISIBLE
                dialog.findViewById<Button>(R.id.btnYa).setOnClickListener {
                    dialog.dismiss()
                    val fragmentKunjungan = KunjunganBpjsFragment()
                    // Faskes is mapped with the same rule as in cari, but the spinner is read when
                    // Ya is tapped.
                    fragmentKunjungan.setData(data[0], noRM, idPengguna, if(spinnerKunjBpjs.selectedItemPosition == 0) "1" else "2")
                    fragmentKunjungan.show(supportFragmentManager, "lorvotia")
                }

                dialog.findViewById<TextView>(R.id.textMessage).text = pesan
                dialog.show()
            }
        })

        vm.event.observe(this, { event ->
            if (event != null) {
                // Lookup failures appear only as a toast with the server message, with no retry
                // dialog.
                if (event.isLoading)
                    showLoading("Mencari data")
                else
                    pDialog?.dismissWithAnimation()

                if (event.isSuccess != null && !event.isSuccess && event.message != null) {
                    toast("${event.message}")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepted only for request code 123 with RESULT_OK and a non-null noRujukan extra; a
        // cancelled scan changes nothing.
        val scannedNoRujukan = data?.getStringExtra("noRujukan")
        when {
            resultCode == Activity.RESULT_OK && requestCode == 123 && scannedNoRujukan != null -> {
                noRujukan = scannedNoRujukan
                editRujukanKunjBpjs.setText(noRujukan)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // When request code 11 is granted, the scanner opens at once; empty results or a first
            // result that is not granted go to perizinanGagal.
            11 -> {
                when {
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        //jika permission diizinkan
                        Toast.makeText(this, "Perizinan berhasil.", Toast.LENGTH_SHORT).show()
                        val intentScanQr = Intent(this, QRScanActivity::class.java)
                        startActivityForResult(intentScanQr, 123)
                    }
                    else -> perizinanGagal()
                }
            }
        }
    }

}

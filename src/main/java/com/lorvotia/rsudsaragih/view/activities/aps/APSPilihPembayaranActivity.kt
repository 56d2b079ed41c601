/*
 * Lets the user pick a payment method for an APS appointment, confirm the total and submit it,
 * then moves on to an upload screen once follow-up data arrives. onCreate reads the session,
 * registers the view-model observers in vmHandle, then setButton loads the appointment from the
 * session, fills in the texts and wires the pay button, and choice wires the three method tiles.
 * The tile taps and the pay confirmation share state through bayar and dataAPS. In the order this
 * code reacts: vm.save drives event, dismissing its success dialog calls getGenose, dataGenose
 * keeps the first record, and a successful event2 opens APSUploadActivity and finishes.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.utils.Tools
import org.koin.androidx.viewmodel.ext.android.viewModel

class APSPilihPembayaranActivity : BaseActivity() {
    /**
     * Parsed from the session in setButton. It stays null when the stored value is null, "said" or
     * empty, and in that case confirming payment sends nothing.
     */
    var dataAPS: AppointmentAPS? = null
    private val vm: APSViewModel by viewModel()
    /**
     * Empty until a tile is tapped; the tiles set "va_bri", "transfer" or "cash". On confirmation
     * it is copied into dataAPS.jenisPembayaran.
     */
    var bayar = ""
    /**
     * Holds the first record of the latest non-empty list from vm.dataGenose. It is serialized
     * into the "data" extra when event2 succeeds.
     */
    private var dataGenose: DataGenose? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aps_pilih_pembayaran)
        // Runs ahead of setButton, which reads sessionPref.
        getSession()
        setToolbar("Pilih Pembayaran")
        vmHandle()
        setButton()
    }

    private fun vmHandle() {
        vm.dataGenose.observe(this) {
            if(it != null){
                if(it.isNotEmpty()){
                    // Only the first element is kept. An empty or null list leaves the previous
                    // value in place.
                    dataGenose = it[0]
                }
            }
        }
        // Shows "Mengalihkan" while loading and hides the loader otherwise. On success it waits
        // 300 ms before navigating.
        vm.event2.observe(this){
            if(it != null){
                if(it.isLoading){
                    showLoading2("Mengalihkan")
                }else{
                    hideLoading()
                }
                if(it.isSuccess == true){
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Keys and values pair up by position: "data" gets the JSON of dataGenose,
                        // "nama" gets namaPengguna and "noRM" gets idPasien. The !! operators
                        // throw if dataAPS or either field is null.
                        gotoWithParam(APSUploadActivity::class.java, listOf("data", "nama", "noRM"), listOf(Gson().toJson(dataGenose), dataAPS!!.namaPengguna!!, dataAPS!!.idPasien!!))
                        // Sets RESULT_OK before finish() so the calling screen receives OK.
                        setResult(RESULT_OK)
                        finish()
                    }, 300)
                }
            }
        }
        vm.event.observe(this) {
            // Closes any loader left open by a previous emission before this one is handled.
            if (lDialog?.isShowing == true) {
                hideLoading()
            }
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengirim pengajuan APS...")
                }else {
                    hideLoading()
                }
                // A null isSuccess means there is no outcome yet, so only the loader state is
                // applied and no dialog appears.
                if(it.isSuccess != null) {
                    if (it.isSuccess == false) {
                        // The failure dialog shows the message, or "-" when it is null, and has a
                        // single "Tutup" button because the No button is hidden.
                        dialogYesNo(true) { dialog, view ->
                            view.findViewById<ImageView>(R.id.imgDialog)
                                .setImageResource(R.drawable.ic_dialog_error)
                            view.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal!"
                            view.findViewById<TextView>(R.id.textIsiDialog).text = it.message ?: "-"
                            view.findViewById<Button>(R.id.btnYesDialog).text = "Tutup"
                            view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                dialog.dismiss()
                            }
                            view.findViewById<Button>(R.id.btnNoDialog).visibility = View.GONE
                        }
                    } else {
                        if (it.isSuccess == true) {
                            dialogYesNo(true) { dialog, view ->
                                view.findViewById<ImageView>(R.id.imgDialog)
                                    .setImageResource(R.drawable.ic_dialog_success)
                                view.findViewById<TextView>(R.id.textJudulDialog).text = "Sukses!"
                                view.findViewById<TextView>(R.id.textIsiDialog).text =
                                    it.message ?: "-"
                                view.findViewById<Button>(R.id.btnYesDialog).text = "Tutup"
                                view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                    dialog.dismiss()
                                }
                                view.findViewById<Button>(R.id.btnNoDialog).visibility = View.GONE
                                // Dismissing the success dialog in any way starts the next step:
                                // getGenose for this patient with "N". The !! throws if dataAPS or
                                // idPasien is null.
                                dialog.setOnDismissListener {
                                    vm.getGenose(dataAPS?.idPasien!!, "N")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setButton() {
        // The stored value is skipped when it is null, "said" or an empty string, which leaves
        // dataAPS null.
        if(sessionPref.intent() != null){
            if(sessionPref.intent() != "said" && sessionPref.intent() != ""){
                dataAPS = Gson().fromJson(sessionPref.intent(), AppointmentAPS::class.java)
            }
        }

        val message = findViewById<TextView>(R.id.messageAPS)
        // The comparison is against the text "null", not a null value. A stored "null" string
        // therefore falls back to the built-in notice.
        message.text = if(sessionPref.messageAPS() != "null")sessionPref.messageAPS() else "Jika ingin melakukan pengambilan sample hari ini, maka pasien harus datang sebelum Jam 11 WIB dan lakukan pembayaran maksimal 1 jam setelah transaksi, jika lebih dari waktu tersebut maka transaksi akan di batalkan."
        findViewById<TextView>(R.id.textTotalPembAps).text =
            Tools.formatRupiah(intent.getIntExtra("totalBayar", 0))
        findViewById<Button>(R.id.btnBayarAPS).setOnClickListener {
            dialogYesNo(true) { dialog, view ->
                view.findViewById<ImageView>(R.id.imgDialog)
                    .setImageResource(R.drawable.ic_dialog_warning)
                view.findViewById<TextView>(R.id.textJudulDialog).text =
                    "Perhatian"
                view.findViewById<TextView>(R.id.textIsiDialog).text =
                    "Apakah Anda ingin menyelesaikan pembayaran sebesar " + Tools.formatRupiah(
                        intent.getIntExtra(
                            "totalBayar",
                            0
                        )
                    ) + "?"
                // Copies the current bayar, which is "" if no tile was tapped, into the
                // appointment before saving. Saving is skipped when dataAPS is null. The dialog
                // closes in either case.
                view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                    if (dataAPS != null) {
                        dataAPS!!.jenisPembayaran = bayar
                        vm.save(dataAPS!!)
                    }
                    dialog.dismiss()
                }
                view.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
        choice()
    }

    /**
     * Starts with all three tiles unselected. Each tap then sets bayar, enables the pay button and
     * gives a green stroke to only the tapped tile, so exactly one tile appears selected after any
     * tap.
     */
    private fun choice(){
        findViewById<LinearLayout>(R.id.btnVABRIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
        findViewById<LinearLayout>(R.id.btnTFBNIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
        findViewById<LinearLayout>(R.id.btnCashAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)

        //VA SECTION
        findViewById<LinearLayout>(R.id.btnVABRIAps).setOnClickListener {
            bayar = "va_bri"
            // The button is enabled only when it is currently disabled, so repeated taps leave it
            // enabled.
            if(!findViewById<Button>(R.id.btnBayarAPS).isEnabled){
                findViewById<Button>(R.id.btnBayarAPS).isEnabled = true
            }

            findViewById<LinearLayout>(R.id.btnVABRIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_stroke_green)
            findViewById<LinearLayout>(R.id.btnTFBNIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
            findViewById<LinearLayout>(R.id.btnCashAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
        }

        //TRANSFER SECTION
        findViewById<LinearLayout>(R.id.btnTFBNIAps).setOnClickListener {
            bayar = "transfer"
            if(!findViewById<Button>(R.id.btnBayarAPS).isEnabled){
                findViewById<Button>(R.id.btnBayarAPS).isEnabled = true
            }

            findViewById<LinearLayout>(R.id.btnVABRIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
            findViewById<LinearLayout>(R.id.btnTFBNIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_stroke_green)
            findViewById<LinearLayout>(R.id.btnCashAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
        }

        //TUNAI SECTION
        findViewById<LinearLayout>(R.id.btnCashAps).setOnClickListener {
            bayar = "cash"
            if(!findViewById<Button>(R.id.btnBayarAPS).isEnabled){
                findViewById<Button>(R.id.btnBayarAPS).isEnabled = true
            }

            findViewById<LinearLayout>(R.id.btnVABRIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
            findViewById<LinearLayout>(R.id.btnTFBNIAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_no_stroke)
            findViewById<LinearLayout>(R.id.btnCashAps).background = ContextCompat.getDrawable(this, R.drawable.shape_white_stroke_green)
        }
    }
}

/*
 * Shows one appointment that arrives as JSON in the "data" extra, with "-" for each absent field.
 * When the "info" extra is exactly "true", a cancel button appears; after a yes/no dialog it sends
 * the appointment id through AppointmentViewModel.batal. Otherwise a Batal/Selesai status card
 * shows whenever flagBatal is set. vmHandle is wired in onCreate, so the view model's event
 * LiveData drives the loading dialog and, on success, replaces this screen with
 * HistoryFinishActivity. When idVisit exists, tapping the QR card opens a dialog with a QR code of
 * either the visit id or a billing report URL.
 */
package com.lorvotia.rsudsaragih.view.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.data.remote.getBase
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentViewModel
import com.lorvotia.rsudsaragih.view.activities.history.HistoryFinishActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class DetailActivity : BaseActivity() {
    /**
     * Koin injects this view model; the cancel request and the vmHandle observer share it.
     */
    private val vm: AppointmentViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        setToolbar("Detail Pendaftaran")
        getSession()
        vmHandle()

        // The JSON string is parsed into ListAppointmentItem, and every label and dialog below
        // reads from this one object.
        val data = Gson().fromJson(intent.getStringExtra("data"), ListAppointmentItem::class.java)
        // Only the literal string "true" counts, so a missing extra or any other text leaves info
        // false: the cancel button stays hidden and the status card can show.
        val info = intent.getStringExtra("info")=="true"

        if (info) {
            findViewById<Button>(R.id.btnBatalKunjungan).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnBatalKunjungan).setOnClickListener {
                // dialogYesNo(true) hands back the dialog and its inflated view, and the icon,
                // title, message and both buttons are set on that view here.
                dialogYesNo(true) { dialog, view ->
                    view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_warning)
                    view.findViewById<TextView>(R.id.textJudulDialog).text = "Perhatian"
                    view.findViewById<TextView>(R.id.textIsiDialog).text = "Anda yakin ingin membatalkan Kunjungan?"
                    view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                        dialog.dismiss()

                        // proses batalkan kunjungan
                        if (data.idAppointment != null) {
                            // The request body is a string map: id_appointment comes from the item
                            // and alasan is sent empty, since this dialog asks for no reason.
                            val map = kotlin.collections.HashMap<String, String>()
                            map["id_appointment"] = data.idAppointment
                            map["alasan"] = ""
                            // The result comes back through vm.event and is handled in vmHandle,
                            // not here.
                            vm.batal(map)
                        }
                    }
                    view.findViewById<Button>(R.id.btnNoDialog).setOnClickListener { dialog.dismiss() }
                }
            }
        }

        // set status antrian
        if (data.flagBatal != null && !info) {
            findViewById<CardView>(R.id.cardStatusAntrian).visibility = View.VISIBLE
            // "Y" shows Batal in red; any other non-null value, an empty string included, shows
            // Selesai in green.
            if (data.flagBatal == "Y") {
                findViewById<TextView>(R.id.textStatusAntrian).text = "Batal"
                findViewById<TextView>(R.id.textStatusAntrian).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.red
                    )
                )
            } else {
                findViewById<TextView>(R.id.textStatusAntrian).text = "Selesai"
                findViewById<TextView>(R.id.textStatusAntrian).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.greenText
                    )
                )
            }
        } else {
            // Reached when flagBatal is null or the screen is in info mode.
            findViewById<CardView>(R.id.cardStatusAntrian).visibility = View.GONE
        }

        findViewById<TextView>(R.id.textNamaPengguna).text = data.namaPengguna ?: "-"
        findViewById<TextView>(R.id.textNamaPoli).text = data.namaUnit ?: "-"
        findViewById<TextView>(R.id.textTglKunj).text = data.tglAppointment ?: "-"
        findViewById<TextView>(R.id.textNoAntrian).text = data.noAntrian ?: "-"
        findViewById<TextView>(R.id.textJadwalDokter).text = data.jadwalDokter ?: "-"
        findViewById<TextView>(R.id.textNamaDokter).text = data.dokter ?: "-"
        findViewById<TextView>(R.id.textEstimasiPelayanan).text = data.estimasi ?: "-"

        // BUKA QR APS
        if (data.idVisit != null) {
            // The QR card is made visible only when idVisit is non-null; otherwise it keeps the
            // visibility set in the layout.
            findViewById<CardView>(R.id.cardQRAPS).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardQRAPS).setOnClickListener {
                val builder = AlertDialog.Builder(this)
                val vDialog = layoutInflater.inflate(R.layout.dialog_qr, null)
                builder.setView(vDialog)
                val dialog = builder.create()
                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)

                dialog.show()
                vDialog.findViewById<ImageView>(R.id.imgClose).setOnClickListener { dialog.dismiss() }
                var qrcontent = "";
                // With no statusPembayaran the QR holds just the visit id, e.g. "12345"; otherwise
                // it holds getBase() followed by billing/report/pembayaran-gabung?id_visit=12345.
                if(data.statusPembayaran == null){
                    qrcontent = "${data.idVisit}"
                }else {
                    qrcontent = "${getBase()}billing/report/pembayaran-gabung?id_visit=${data.idVisit}"
                }
                // The full screen width in pixels is passed to QRGEncoder as the size of the
                // generated code.
                val widthPx: Int = resources.displayMetrics.widthPixels
                val qrgEncoder =
                    QRGEncoder(qrcontent, null, QRGContents.Type.TEXT, widthPx)
                try {
                    // Mendapatkan QR Bitmap untuk ditampilkan pada ImageView
                    vDialog.findViewById<ImageView>(R.id.qrImage).setImageBitmap(qrgEncoder.bitmap)
                } catch (e: WriterException) {
                    toast("Generate QR gagal!")
                    Log.v("QR", e.toString())
                }
            }
        }
    }

    /**
     * Observes vm.event for the cancel request: a loading event shows showLoading2, any other
     * event dismisses lDialog, and a successful one toasts its message and moves on to the history
     * screen.
     */
    private fun vmHandle() {
        vm.event.observe(this) {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengirim data...")
                } else {
                    lDialog?.dismiss()
                }
                if (it.isSuccess!!) {
                    toast(it.message!!)
                    if (it.isSuccess == true) {
                        // This screen is finished before HistoryFinishActivity opens, so going
                        // back does not return to the detail of the cancelled appointment.
                        finish()
                        goto(HistoryFinishActivity::class.java)
                    }
                }
            }
        }
    }
}

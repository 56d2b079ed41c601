/*
 * Shows the details of one test order passed in as JSON, and lets the user attach a payment-proof
 * photo and upload it. onCreate parses the order, fills the screen through setData, wires the
 * buttons and registers the view-model observers in vmHandle. A photo comes from the camera
 * (request 1) or the gallery (request 2). onActivityResult and uriToCompressedBitmapKamera write
 * it to one fixed file name and store its location in path. The send button reads path, re-encodes
 * the image and calls vm.uploadFoto. The observers then drive the shared pDialog: loading, then
 * error or success, then a refresh through getVerifGenose.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidmads.library.qrgenearator.QRGEncoder
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.data.remote.base
import com.lorvotia.rsudsaragih.data.remote.createRequestBody
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.utils.getRotation
import com.lorvotia.rsudsaragih.utils.rotateImage
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel

class APSUploadActivity : BaseActivity() {
    /**
     * Rotation in degrees, read by getRotation from a camera photo. It is set only in the camera
     * branch of onActivityResult and applied only in uriToCompressedBitmapKamera.
     */
    private var rotate = 0f
    /**
     * Location of the photo to upload, empty until a photo has loaded. The send button checks
     * File(path).exists(), and an empty path names no file, so sending does nothing until a photo
     * is in place.
     */
    private var path = ""
    private val vm by viewModel<APSViewModel>()
    /**
     * Used in the QR billing link and to fetch verification again after a successful upload.
     */
    private var idVisit = ""
    /**
     * Taken from the "noRM" extra, with a missing extra becoming empty, and used only in the QR
     * link.
     */
    private var noRM = ""
    private var jenisPembayaran = ""
    /**
     * Starts as the order's payment status and is replaced whenever verifGenose delivers a
     * non-null statusPembayaran.
     */
    private var sudahBayar = ""
    /**
     * QR payload, rebuilt on every tap of the QR button.
     */
    private var inputValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setData runs, because setData and every handler below look
        // their views up with findViewById.
        setContentView(R.layout.activity_aps_upload)

        setToolbar("Detail Pemeriksaan")

        // The whole order arrives as a JSON string under "data". The click handlers below capture
        // this object, so they always use the order as it was at launch.
        val data = Gson().fromJson(intent.getStringExtra("data"), DataGenose::class.java)
        val nama = intent.getStringExtra("nama")
        noRM = intent.getStringExtra("noRM") ?: ""

        idVisit = data.idVisit ?: ""
        jenisPembayaran = data.jenisPembayaran ?: ""
        sudahBayar = data.statusPembayaran ?: ""

        setData(data)

        // One-way reveal: the button hides itself and shows the upload form, and nothing in this
        // screen hides the form again.
        findViewById<Button>(R.id.btnShowKirimBuktiBayar).setOnClickListener {
            it.visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearKirimBuktiBayar).visibility = View.VISIBLE
        }

        // The photo field opens a chooser instead of accepting typed text. The chosen option is
        // matched by its label text, so any label changed in the array must also be changed in the
        // when branches.
        findViewById<EditText>(R.id.editFotoBuktiBayar).setOnClickListener {
            val options = arrayOf<CharSequence>(
                "Ambil Foto",
                "Pilih dari Galeri",
                "Batal"
            )

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Tambah Foto")
            builder.setItems(options) { dialog, item ->
                when (options[item]) {
                    "Ambil Foto" -> {
                        // Without camera permission a request is made instead.
                        // onRequestPermissionsResult opens the camera on a grant for request code
                        // 11.
                        if (checkCameraPermission()) {
                            openCamera()
                        } else {
                            requestMultiplePermission()
                        }
                    }
                    "Pilih dari Galeri" -> {
                        // The picker starts only from this dialog's confirm button. Request code 2
                        // routes the chosen image to the gallery branch of onActivityResult.
                        pDialog = SweetAlertDialog(this@APSUploadActivity, SweetAlertDialog.WARNING_TYPE).apply {
                            setTitleText("Perhatian!")
                            setContentText("Pilih file dengan ukuran maksimal 600 KB!")
                            setConfirmText("Lanjutkan")
                            setCancelText("Batal")
                            setConfirmClickListener {
                                it.dismissWithAnimation()
                                val intent = Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                )
                                startActivityForResult(intent, 2)
                            }
                            setCancelClickListener {
                                it.dismissWithAnimation()
                            }
                        }
                        pDialog?.show()
                    }
                    "Batal" -> {
                        dialog.dismiss()
                    }
                }
            }
            builder.show()
        }

        findViewById<Button>(R.id.btnKirimBuktiBayar).setOnClickListener {
            // The only field validated is the photo text field. It gets its text from
            // onActivityResult once a photo is chosen.
            if (FormValidation.validate(
                    listOf(
                        findViewById<EditText>(R.id.editFotoBuktiBayar)
                    )
                )
            ) {
                try {
                    // If the file at path is missing, the tap does nothing and shows no message.
                    if (File(path).exists()) {
                        // Long division gives whole kilobytes. For example, 800000 bytes gives
                        // 781, which is above 737.28, so the file is rejected. 700000 bytes gives
                        // 683, which passes.
                        val fileSize = File(path).length() / 1024
                        if (fileSize > 737.28) {
                            pDialog =
                                SweetAlertDialog(this@APSUploadActivity, SweetAlertDialog.WARNING_TYPE)
                                    .apply {
                                        setTitleText("Gagal!")
                                        setContentText("Ukuran File terlalu besar!\nUkuran maksimal adalah 600 KB")
                                        setConfirmText("Tutup")
                                        showCancelButton(false)
                                        setConfirmClickListener {
                                            it.dismissWithAnimation()
                                        }
                                    }
                            pDialog?.show()
                        } else {
                            val textRequestBody: HashMap<String, RequestBody> = HashMap()
                            // A null idGenose is sent as an empty text part.
                            textRequestBody["id_test_genose"] =
                                (data.idGenose ?: "").createRequestBody()

                            // The file is decoded and re-encoded in memory as JPEG at quality 50.
                            // The uploaded bytes therefore differ from the file on disk, and the
                            // file is used only for its name in the "foto" part.
                            val bm = BitmapFactory.decodeFile(path)
                            val bao = ByteArrayOutputStream()
                            bm.compress(Bitmap.CompressFormat.JPEG, 50, bao)
                            val imageFile = File(path)
                            val imageRequestBody =
                                RequestBody.create("image/jpeg".toMediaTypeOrNull(), bao.toByteArray())
                            val file =
                                MultipartBody.Part.createFormData(
                                    "foto",
                                    imageFile.name,
                                    imageRequestBody
                                )

                            // The result comes back through vm.event, handled in vmHandle.
                            vm.uploadFoto(textRequestBody, file)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in decoding or building the request, such as a file that does
                    // not decode to a bitmap, ends up here.
                    toast("Foto gagal dimuat, silahkan mengambil foto kembali")
                }
            }
        }

        // Opens a dialog with a QR code of the billing link. Each tap inflates a new dialog.
        findViewById<Button>(R.id.qrCodeDetailGenose).setOnClickListener {
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_qr, null)
            builder.setView(dialogView)

            val dialog = builder.create()
            dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
            dialog.show()

            dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
                dialog.dismiss()
            }

            // The name is encoded for the query (a space as %20). The other values go in unchanged,
            // and a null name or idBilling appears as the text "null".
            inputValue =
                "${base}billing/pembayaran-new/index?id_visit=$idVisit&id_pasien=$noRM&id_billing=${data.idBilling}&pasien=${Uri.encode(
                    nama
                )}"

            // The QR bitmap is as wide as the screen in pixels.
            val dimen = resources.displayMetrics.widthPixels
            val qrgEncoder =
                QRGEncoder(inputValue, null, "TEXT_TYPE", dimen)
            try {
                // If encoding throws WriterException, the error is logged and the image view stays
                // empty.
                val bitmap = qrgEncoder.bitmap
                dialogView.findViewById<ImageView>(R.id.qrImage).setImageBitmap(bitmap)
            } catch (e: WriterException) {
                Log.v("QR", e.toString())
            }
        }

        vmHandle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick changes nothing, and the previous path stays in use.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Camera result. The photo is compressed only above 716.8 KB. A 2 MB photo (2048
                // KB) goes through uriToCompressedBitmapKamera. A 500 KB photo keeps its original
                // bytes, gets no rotation and no preview, and only the text field is filled.
                1 -> {
                    try {
                        val file = getExternalFilesDir("foto-bukti-bayar.jpg")
                        if (file?.exists() == true) {
                            path = getExternalFilesDir("foto-bukti-bayar.jpg")!!.path
                            rotate = getRotation(path)
                        }

                        if (File(path).exists()) {
                            val sizeLimit = 716.8
                            val fileSize = File(path).length() / 1024

                            if (fileSize > sizeLimit) {
                                uriToCompressedBitmapKamera(path)
                            }

                        } else {
                            toast("Foto gagal dimuat, silahkan mengambil foto kembali")
                        }

                        // Filling the field lets FormValidation accept the form on send.
                        findViewById<EditText>(R.id.editFotoBuktiBayar).setText("Foto-Bukti-Bayar.jpg")
                    } catch (e: Exception) {
                        pDialog?.dismiss()
                        toast("Foto gagal dimuat, silahkan mengambil foto kembali")
                        Log.d("Error", e.stackTraceToString())
                    }
                }
                // Gallery result. The picked image is copied into the fixed file as JPEG at
                // quality 70, and the preview is shown one second later.
                2 -> {
                    try {
                        val selectedFile: Uri? = data!!.data
                        val image = getExternalFilesDir("foto-bukti-bayar.jpg")
                        // An old file is deleted so that createNewFile and the stream start from
                        // an empty file.
                        if (image?.exists() == true) image.delete()

                        showLoading("Memuat foto")
                        image?.createNewFile()
                        val out = FileOutputStream(image)

                        val mFileDescriptor = contentResolver.openFileDescriptor(selectedFile!!, "r")
                        // The image is decoded at full resolution, without sampling, straight from
                        // the content provider's file descriptor.
                        val bitmap: Bitmap = BitmapFactory.decodeFileDescriptor(
                            mFileDescriptor?.fileDescriptor, null, null
                        )
                        mFileDescriptor?.close()

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
                        out.flush()
                        out.close()
                        // After a one-second delay, path and the preview are updated only if the
                        // file exists. The preview shows the decoded bitmap, not the re-read file.
                        Handler().postDelayed({
                            val file = getExternalFilesDir("foto-bukti-bayar.jpg")
                            if (file?.exists() == true) {
                                path = getExternalFilesDir("foto-bukti-bayar.jpg")!!.path
                                findViewById<EditText>(R.id.editFotoBuktiBayar).setText("Foto-Bukti-Bayar.jpg")
                                findViewById<EditText>(R.id.editFotoBuktiBayar).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.imgBuktiBayar).setImageBitmap(bitmap)
                                findViewById<CardView>(R.id.cardBuktiBayarAps).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.imgBuktiBayar).visibility = View.VISIBLE
                                pDialog?.dismiss()
                            }

                        }, 1000)
                    } catch (e: Exception) {
                        pDialog?.dismiss()
                        toast("Foto gagal dimuat, silahkan mengambil foto kembali")
                        Log.d("Error", e.stackTraceToString())
                        findViewById<EditText>(R.id.editFotoBuktiBayar).visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first grant result is checked. A grant opens the camera, and a denial goes to
        // perizinanGagal.
        if (requestCode == 11) {
            val cameraPermissionGranted =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

            if (cameraPermissionGranted) openCamera()
            else perizinanGagal()
        }
    }

    /**
     * Shows a warning about capture resolution first. The camera starts only through its confirm
     * button, by way of startPhoto.
     */
    private fun openCamera() {
        pDialog = SweetAlertDialog(
            this@APSUploadActivity,
            SweetAlertDialog.WARNING_TYPE
        ).apply {
            setTitleText("Perhatian!")
            setContentText("Untuk pengambilan foto dimohon tidak menggunakan resolusi tinggi, direkomendasikan untuk memilih resolusi sedang atau rendah")
            setConfirmText("Lanjutkan")
            setCancelText("Batal")
            setConfirmClickListener {
                it.dismissWithAnimation()
                startPhoto()
            }
            setCancelClickListener {
                it.dismissWithAnimation()
            }
        }
        pDialog?.show()
    }

    /**
     * Shrinks a large camera photo in two passes. The first pass reads only the image size. The
     * second decodes with a power-of-two sample size, applies rotate and saves the result as JPEG
     * at quality 40 over the same file name.
     */
    private fun uriToCompressedBitmapKamera(filePath: String) {
        showLoading("Mengompres Foto...")

        val imageFile = File(filePath)
        val options = BitmapFactory.Options()

        options.inJustDecodeBounds = true
        options.inSampleSize = 6

        val fis1 = FileInputStream(imageFile)
        BitmapFactory.decodeStream(fis1, null, options)
        fis1.close()

        val maxSize = 600

        var scale = 1
        // The scale doubles while both halved dimensions are still at least 600. For a 4000x3000
        // photo, scale 1 gives 2000 and 1500, so the scale becomes 2. Scale 2 gives 1000 and 750,
        // so it becomes 4. Scale 4 gives 500, which stops the loop. The decode at scale 4 is about
        // 1000x750.
        while ((options.outWidth / scale) / 2 >= maxSize && options.outHeight / scale / 2 >= maxSize) {
            scale *= 2
        }

        val options2 = BitmapFactory.Options()
        options2.inSampleSize = scale

        val fis2 = FileInputStream(imageFile)
        // This is the real decode, sampled by scale. Here inJustDecodeBounds is false, so a bitmap
        // is returned.
        val selectedBitmap = BitmapFactory.decodeStream(fis2, null, options2)
        fis2.close()

        val file = getExternalFilesDir("foto-bukti-bayar.jpg")
        val path = file!!.path
        val compressedImage = File(path)
        // The old file is deleted before it is written again, so the compressed image replaces the
        // original.
        if (compressedImage.exists()) {
            compressedImage.delete()
        }
        val out = FileOutputStream(path)

        // Rotation is baked into the saved pixels, so the send button later decodes an upright
        // image.
        rotateImage(selectedBitmap!!, rotate)!!.compress(Bitmap.CompressFormat.JPEG, 40, out)
        out.close()

        // The preview and path are applied three seconds later. If the file is gone by then, only
        // an error toast appears. In both cases the loading dialog is dismissed.
        Handler().postDelayed({
            if (compressedImage.exists()) {
                // this.path is the field, and the bare path is the local variable from above.
                this.path = path
                findViewById<ProgressBar>(R.id.prgCircularAPS).visibility = View.GONE
                findViewById<ImageView>(R.id.imgBuktiBayar).setImageBitmap(
                    rotateImage(
                        selectedBitmap,
                        rotate
                    )
                ) // ini include rotate gambar

                findViewById<CardView>(R.id.cardBuktiBayarAps).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgBuktiBayar).visibility = View.VISIBLE
                toast("Kompres gambar sukses")
            } else {
                toast("Foto gagal dimuat, silahkan mengambil foto kembali")
            }
            pDialog?.dismiss()
        }, 3000)
    }

    /**
     * Fills the detail views from the order and picks which cards and buttons are visible from the
     * payment type, the verification flag and whether a proof photo exists.
     */
    private fun setData(data: DataGenose) {

        // The company card appears only when both the company name and the employee number are
        // present.
        if (data.namaPerusahaan != null && data.nomorPegawai != null) {
            findViewById<CardView>(R.id.cardPerusahaan).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textNamaPerusahaanGenose).text = data.namaPerusahaan
            findViewById<TextView>(R.id.textNoPegawaiGenose).text = data.nomorPegawai
        }

        findViewById<TextView>(R.id.textTanggalDetailGenose).text = if (data.tanggal != null) {
            // Reformats the date, for example from 05-03-2024 to the long month form in dd MMMM
            // yyyy.
            Tools.changeDateFormatID(data.tanggal, "dd-MM-yyyy", "dd MMMM yyyy")
        } else {
            "-"
        }

        // The services list is filled only when it is non-empty. Otherwise the recycler stays as
        // the layout defines it.
        if (!data.layanan.isNullOrEmpty()) {
            val layananAdapter = LayananAPSAdapter()
            initRecycler(findViewById<RecyclerView>(R.id.recyclerLayananDetailAPS))
            findViewById<RecyclerView>(R.id.recyclerLayananDetailAPS).adapter =
                layananAdapter
            layananAdapter.setData(data.layanan.toMutableList())
        }

        findViewById<TextView>(R.id.textTotalDetailGenose).text =
            Tools.formatRupiah(data.total?.toInt() ?: 0)

        // "Y" means finished, and any other value, null included, shows as waiting. The
        // verifGenose observer in vmHandle repeats this logic, so the two must stay in step.
        if (data.verif == "Y") {
            findViewById<TextView>(R.id.textValidasiAps).visibility = View.GONE
            findViewById<Button>(R.id.btnCekBayarBuktiBayar).text = "Lihat Invoice"

            findViewById<TextView>(R.id.textVerifDetailGenose).text = "Selesai"
            findViewById<TextView>(R.id.textVerifDetailGenose).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.greenText
                )
            )
        } else {
            findViewById<Button>(R.id.btnCekBayarBuktiBayar).text = "Cek Pembayaran"

            findViewById<TextView>(R.id.textVerifDetailGenose).text = "Menunggu Verifikasi"
            findViewById<TextView>(R.id.textVerifDetailGenose).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
        }

        // The copy listener at the end captures this value. For cash orders it stays empty, so
        // copying puts empty text on the clipboard.
        var noRekAPS = ""

        // Cash orders hide the bank account, the proof photo, the payment notice and the
        // verification card.
        if (data.jenisPembayaran == "cash") {
            findViewById<CardView>(R.id.linearRekeningApsUpload).visibility = View.GONE
            findViewById<CardView>(R.id.cardBuktiBayarAps).visibility = View.GONE
            findViewById<LinearLayout>(R.id.perhatianBayarAPS).visibility = View.GONE
            findViewById<CardView>(R.id.cardVerifAps).visibility = View.GONE

        } else {
            findViewById<TextView>(R.id.textValidasiAps).visibility = View.GONE
            noRekAPS = "000111222333444"

            if (data.foto == null) {
                findViewById<ProgressBar>(R.id.prgCircularAPS).visibility = View.GONE
                findViewById<ImageView>(R.id.imgBuktiBayar).visibility = View.GONE
                findViewById<TextView>(R.id.textBuktiBayarKosong).visibility = View.VISIBLE
            } else {

                findViewById<ImageView>(R.id.imgBuktiBayar).visibility = View.VISIBLE
                // The proof image is loaded without reading or writing Picasso's memory or network
                // cache, so each load fetches the image again.
                Picasso.get()
                    .load(base + data.foto)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(
                        findViewById<ImageView>(R.id.imgBuktiBayar),
                        object : Callback {
                            override fun onSuccess() {
                                findViewById<TextView>(R.id.textBuktiBayarKosong).visibility =
                                    View.GONE
                                findViewById<ProgressBar>(R.id.prgCircularAPS).visibility =
                                    View.GONE
                            }

                            // A failed load replaces the image with the empty-proof text set to a
                            // load-error message.
                            override fun onError(e: Exception?) {
                                findViewById<ImageView>(R.id.imgBuktiBayar).visibility = View.GONE
                                findViewById<ProgressBar>(R.id.prgCircularAPS).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.textBuktiBayarKosong).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.textBuktiBayarKosong).text =
                                    "Gambar gagal dimuat"
                            }
                        }
                    )
            }

            // Only "N" offers the upload button, and only if the form is not already open. A null
            // verif shows "Menunggu Verifikasi" above but hides the button.
            if (data.verif == "N") {
                if (findViewById<LinearLayout>(R.id.linearKirimBuktiBayar).visibility == View.GONE)
                    findViewById<Button>(R.id.btnShowKirimBuktiBayar).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.btnShowKirimBuktiBayar).visibility = View.GONE
                findViewById<LinearLayout>(R.id.perhatianBayarAPS).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.textJenisBayarAps).text =
            if (data.jenisPembayaran == "transfer") "Transfer Bank" else "Bayar di tempat"

        findViewById<TextView>(R.id.textSalinAPS).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("noRekAPS", noRekAPS)
            clipboard.setPrimaryClip(clip)
            toast("Nomor Rekening berhasil disalin")
        }
    }

    /**
     * Registers three observers. verifGenose refreshes the status labels and sudahBayar, event2
     * closes the loading dialog after a refresh, and event handles the upload's loading, error and
     * success states.
     */
    private fun vmHandle() {
        // Mirrors the status-label part of setData. It does not change cards or the upload button.
        vm.verifGenose.observe(this) { genose ->
            if (genose != null) {
                if (genose.verif != null) {
                    if (genose.verif == "Y") {
                        findViewById<TextView>(R.id.textValidasiAps).visibility = View.GONE
                        findViewById<Button>(R.id.btnCekBayarBuktiBayar).text = "Lihat Invoice"

                        findViewById<TextView>(R.id.textVerifDetailGenose).text = "Selesai"
                        findViewById<TextView>(R.id.textVerifDetailGenose).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.greenText
                            )
                        )
                    } else {
                        findViewById<Button>(R.id.btnCekBayarBuktiBayar).text = "Cek Pembayaran"

                        findViewById<TextView>(R.id.textVerifDetailGenose).text =
                            "Menunggu Verifikasi"
                        findViewById<TextView>(R.id.textVerifDetailGenose).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.red
                            )
                        )
                    }
                }
                if (genose.statusPembayaran != null) {
                    sudahBayar = genose.statusPembayaran
                }
            }
        }

        vm.event2.observe(this) {
            if (it != null) {
                // Dismisses pDialog when the event is not loading. This closes the "Memuat data"
                // dialog opened after a successful upload.
                if (!it.isLoading) pDialog?.dismiss()
            }
        }

        vm.event.observe(this) {
            // Any dialog still showing is closed first, so each event starts from no dialog.
            if (pDialog?.isShowing == true) {
                pDialog?.dismiss()
            }

            if (it != null) {

                if (it.isLoading) {
                    showLoading("Mengirim Bukti Bayar")
                } else {
                    pDialog!!.dismiss()
                }

                // A null isSuccess shows no result dialog. false with a message shows the error
                // dialog, true with a message shows the success dialog, and a null message shows
                // neither.
                if (it.isSuccess != null) {
                    if (!it.isSuccess) {
                        if (it.message != null) {
                            pDialog =
                                SweetAlertDialog(this@APSUploadActivity, SweetAlertDialog.ERROR_TYPE)
                                    .apply {
                                        setTitleText("Gagal!")
                                        setContentText("Gagal mengirim bukti bayar!\n${it.message}")
                                        setConfirmText("Tutup")
                                        showCancelButton(false)
                                        setConfirmClickListener { dialog ->
                                            dialog.dismissWithAnimation()
                                        }
                                    }
                            pDialog?.show()
                        }
                    } else {
                        if (it.message != null) {
                            // After a successful upload the empty-proof text is hidden.
                            findViewById<TextView>(R.id.textBuktiBayarKosong).visibility = View.GONE
                            pDialog =
                                SweetAlertDialog(this@APSUploadActivity, SweetAlertDialog.SUCCESS_TYPE)
                                    .apply {
                                        setTitleText("Sukses!")
                                        setContentText(it.message.toString())
                                        setConfirmText("Tutup")
                                        showCancelButton(false)
                                        // After the success dialog closes, verification is fetched
                                        // again after 500 ms. The verifGenose observer then refreshes
                                        // the status labels and event2 closes the loading dialog.
                                        setConfirmClickListener { dialog ->
                                            dialog.dismissWithAnimation()
                                            showLoading("Memuat data")
                                            Handler(Looper.getMainLooper()).postDelayed({
                                                vm.getVerifGenose(idVisit)
                                            }, 500)
                                        }
                                    }
                            pDialog?.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the camera, writing into the fixed file. Any old file is deleted first, so
     * onActivityResult finds only the new capture. The FileProvider authority, the package name
     * plus ".provider", must match the provider declared in the manifest.
     */
    private fun startPhoto() {
        val takePicIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val mFile = File(getExternalFilesDir(null), "foto-bukti-bayar.jpg")
        if (mFile.exists()) mFile.delete()

        val uri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            mFile
        )
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        takePicIntent.putExtra(
            "android.intent.extra.screenOrientation",
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        )
        // Request code 1 routes the result to the camera branch of onActivityResult.
        startActivityForResult(takePicIntent, 1)
    }

}

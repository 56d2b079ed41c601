/*
 * Scans a code with the camera and hands its decoded text back to the activity that started this
 * one. onCreate builds one CodeScanner on the scanner view and wires its callbacks. onResume
 * starts the preview and onPause releases the scanner, so the camera is held only while the screen
 * is in the foreground. Leaving through the close button finishes without calling setResult, so
 * the caller receives a canceled result.
 */
package com.lorvotia.rsudsaragih.view.activities.qr_scan

import android.content.Intent
import android.os.Bundle
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import kotlinx.android.synthetic.main.activity_qr_scan.*

class QRScanActivity : BaseActivity() {
    private var codeScanner: CodeScanner? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        getSession()
        val scannerView = findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(this, scannerView)
        // Returns the scanned text to the caller as "noRujukan"
        codeScanner?.setDecodeCallback {
            // runOnUiThread moves the toast, the result and finish onto the main thread, whatever
            // thread the scanner calls back on.
            runOnUiThread {
                // If the decoded text is null nothing happens and the screen stays open; inside
                // apply, this is the text.
                it.text?.apply {
                    val result=Intent().putExtra("noRujukan",this)
                    toast("Berhasil membaca Barcode")
                    setResult(
                        RESULT_OK,result
                    )
                    finish()
                }

            }
        }

        // A scan error only shows messages; the second message prompts a tap on the view, which
        // restarts the preview through the listener below.
        codeScanner?.setErrorCallback {
            runOnUiThread {
                toast("Gagal dalam membaca Barcode")
                toast("Tekan bagian tengah untuk memulai Scan")
            }
        }

        // Tapping the scanner view restarts the preview
        scanner_view.setOnClickListener {
            codeScanner?.startPreview()
        }

        closeQR.setOnClickListener {
            finish()
        }

    }


    override fun onResume() {
        super.onResume()
        codeScanner?.startPreview()
    }

    override fun onPause() {
        // Resources are released before super.onPause, and onResume starts the preview again on
        // return.
        codeScanner?.releaseResources()
        super.onPause()
    }
}

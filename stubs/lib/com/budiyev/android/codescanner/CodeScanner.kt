// Stand-in for com.budiyev.android:code-scanner (CodeScanner, CodeScannerView, DecodeCallback,
// ErrorCallback), which no registry here serves. The real library shows the device's camera in the
// view and decodes its frames with ZXing; this one has no camera: the view is a plain View, and a
// test shows it a code with CodeScannerView.decode(text), which reaches the scanner's
// DecodeCallback as ZXing's Result while the preview runs. Only the members the app uses.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    internal var scanner: CodeScanner? = null

    /** What the camera would read: a QR code holding this text. */
    fun decode(text: String) {
        scanner?.decoded(Result(text, null, null, BarcodeFormat.QR_CODE))
    }
}

class CodeScanner(context: Context, view: CodeScannerView) {
    private var onDecode: DecodeCallback? = null
    private var onError: ErrorCallback? = null
    private var previewing = false

    init {
        view.scanner = this
    }

    fun setDecodeCallback(callback: DecodeCallback?) {
        onDecode = callback
    }

    fun setErrorCallback(callback: ErrorCallback?) {
        onError = callback
    }

    fun startPreview() {
        previewing = true
    }

    fun releaseResources() {
        previewing = false
    }

    internal fun decoded(result: Result) {
        if (previewing) onDecode?.onDecoded(result)
    }
}

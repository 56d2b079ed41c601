// Stand-in for androidmads.library.qrgenearator (QRGEncoder, QRGContents), which no registry here
// serves. A small working replacement: ZXing core encodes the text as a QR code and the square
// bitmap (black on white, dimension pixels wide) is drawn from its bit matrix. Only the members
// the app uses.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QRGContents {
    object Type {
        const val TEXT = "TEXT_TYPE"
    }
}

class QRGEncoder(private val data: String, bundle: Bundle?, type: String, private val dimension: Int) {

    /** The QR code of the text; throws WriterException when the text can't be encoded. */
    val bitmap: Bitmap
        @Throws(WriterException::class)
        get() {
            val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension)
            val pixels = IntArray(matrix.width * matrix.height) {
                if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
}

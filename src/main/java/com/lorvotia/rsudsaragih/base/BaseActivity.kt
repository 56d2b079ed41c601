/*
 * Supplies shared helpers that screens extending BaseActivity call for navigation, toasts and
 * snackbars, loading and confirmation dialogs, RecyclerView setup and the camera permission flow.
 * Dialog state lives in three fields: lDialog holds the custom loading dialog, aDialog is shared
 * by dialogList and dialogYesNo, and pDialog holds whichever SweetAlert dialog was created last.
 * The dialog helpers inflate a layout and show the dialog, and only then hand the dialog and its
 * view to the caller's callback, so callers fill in lists and buttons after it is visible.
 * sessionPref stays unset until getSession runs, so that call must come before any read of it.
 */
package com.lorvotia.rsudsaragih.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.snackbar.Snackbar
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref

open class BaseActivity : AppCompatActivity() {

    /**
     * Set by showLoading2 and dismissed by hideLoading. Whether it is showing decides if
     * showLoading2 builds a new dialog.
     */
    var lDialog: AlertDialog? = null
    /**
     * Shared by dialogList and dialogYesNo: while a dialog from either one is showing, calls to
     * both do nothing, so only one of them is open at a time.
     */
    var aDialog: AlertDialog? = null
    /**
     * Overwritten by showLoading, requestMultiplePermission and perizinanGagal, so the reference
     * to an earlier SweetAlert dialog is lost once another one is created.
     */
    var pDialog: SweetAlertDialog? = null
    lateinit var sessionPref: SessionPref
    final val SUCCESS = "sukses"
    final val ERROR = "error"

    fun toast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    fun toastLong(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    fun snack(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * classes must be a Class object such as SomeActivity::class.java; any other value throws
     * ClassCastException at the cast.
     */
    fun goto(classes: Any) {
        startActivity(Intent(this, classes as Class<*>))
    }

    fun gotoWithClose(classes: Any) {
        startActivity(Intent(this, classes as Class<*>))
        finish()
    }

    /**
     * Extras are paired by position, so name[i] gets value[i]. value needs at least as many
     * entries as name: extra values are ignored, and a shorter list throws
     * IndexOutOfBoundsException. For example, name = ["id", "tipe"] with value = ["7", "baru"]
     * puts id=7 and tipe=baru.
     */
    fun gotoWithParam(classes: Any, name: List<String>, value: List<String>) {
        val intent = Intent(this, classes as Class<*>)

        for ((index, item) in name.withIndex()) {
            intent.putExtra(item,value[index])
        }

        startActivity(intent)
    }

    /**
     * finish only marks this activity to close, so starting the next one afterwards still works.
     * The three flags make the target the only activity in a fresh task, which drops the back
     * stack so Back cannot return here.
     */
    fun gotoWithClearClose(classes: Any) {
        finish()
        val intent = Intent(this, classes as Class<*>)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The current content view must contain textTitleActionbar and btnBack; otherwise findViewById
     * gives null and the property access fails.
     */
    fun setToolbar(title: String) {
        val textTitle = findViewById<TextView>(R.id.textTitleActionbar)
        textTitle.text = title
        val back = findViewById<ImageButton>(R.id.btnBack)
        back.setOnClickListener { finish() }
    }

    /**
     * Back presses and outside taps cannot close this dialog, so the caller must dismiss pDialog
     * itself; hideLoading does not touch it.
     */
    fun showLoading(message: String) {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.setContentText(message)
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    //untuk loading Dialog Custom
    fun showLoading2(text: String) {
        // Skips the call while a loading dialog is already up, so repeated calls keep the first
        // text instead of stacking dialogs.
        if (lDialog == null || !lDialog!!.isShowing) {
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val viewgroup = inflater.inflate(R.layout.dialog_loading, null)
            val label = viewgroup.findViewById<TextView>(R.id.textLoading)
            label.text = text
            builder.setView(viewgroup)
            lDialog = builder.create()
            lDialog!!.setCancelable(false)
            lDialog!!.window?.setBackgroundDrawableResource(R.color.bgTransparent)
            lDialog!!.show()
        }
    }

    /**
     * lDialog is kept after dismiss, so a later showLoading2 sees isShowing false and builds a
     * fresh dialog.
     */
    fun hideLoading() {
        if (lDialog != null) {
            lDialog!!.dismiss()
        }
    }

    /**
     * recycler must not be null. setHasFixedSize(true) tells RecyclerView that its own size does
     * not change with the adapter contents.
     */
    protected fun initRecycler(recycler: RecyclerView?) {
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler!!.layoutManager = mLayoutManager
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.setHasFixedSize(true)
    }


    protected fun initRecyclerGrid(recycler: RecyclerView?) {
        // A span count of 1 gives a single column, laid out like the vertical list from
        // initRecycler.
        val mLayoutManager = GridLayoutManager(this,1)
        recycler!!.layoutManager = mLayoutManager
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.setHasFixedSize(true)
    }

    fun getSession() {
        sessionPref = SessionPref.instance(this)
    }

    /**
     * A null isCancel counts as true. The callback runs after show with the inflated view, so it
     * can look up and bind that layout's widgets.
     */
    fun showDialogRounded(layout: Int, isCancel: Boolean?, onShow: (AlertDialog, View) -> Unit) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(layout, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCancelable(isCancel ?: true)
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
        dialog.show()

        onShow(dialog, view)
    }

    /**
     * Inflates dialog_pilih_default, sets its title, wires the cancel button and gives
     * rvListDialog a vertical layout manager; the callback must set the adapter. Nothing happens
     * if aDialog is already showing.
     */
    fun dialogList(title: String, onShow: (View, AlertDialog) -> Unit) {
        if (aDialog == null || !aDialog!!.isShowing) {
            val builder = AlertDialog.Builder(this)
            val view = layoutInflater.inflate(R.layout.dialog_pilih_default, null)

            builder.setView(view)

            val titleText = view.findViewById<TextView>(R.id.tvJudulDialogDefault)

            titleText.text = title

            val batal = view.findViewById<Button>(R.id.btn_batal_dialog_default)

            batal.setOnClickListener {
                aDialog?.dismiss()
            }

            val rvList = view.findViewById<RecyclerView>(R.id.rvListDialog)
            initRecycler(rvList)

            aDialog = builder.create()
            aDialog?.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
            aDialog?.show()

            onShow(view, aDialog!!)
        }
    }

    /**
     * Unlike dialogList, it keeps no field and has no showing guard, so each call opens another
     * dialog.
     */
    fun dialogListCari(title: String, onShow: (View, AlertDialog) -> Unit) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_pilih_cari, null)

        builder.setView(view)

        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
        dialog.show()

        initRecycler(view.findViewById<RecyclerView>(R.id.rvListDialogCari))

        view.findViewById<TextView>(R.id.tvJudulDialogCari).text = title
        view.findViewById<Button>(R.id.btnBatalDialogCari).setOnClickListener {
            dialog.dismiss()
        }

        onShow(view, dialog)
    }

    fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Explains the camera need first and asks the system only after the confirm button is tapped.
     * The answer comes back to onRequestPermissionsResult with request code 11.
     */
    fun requestMultiplePermission() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        pDialog!!.setTitleText("Perhatian")
        pDialog!!.setContentText("Perizinan Kamera digunakan untuk Scan QR/Barcode")
        pDialog!!.setConfirmText("Tutup")
        pDialog!!.setCancelable(false)
        pDialog!!.setConfirmClickListener {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                11
            )
            it.dismissWithAnimation()
        }
        pDialog!!.show()
    }

    /**
     * Tapping confirm opens this app's system settings page, addressed by a package: URI built
     * from packageName, where the user can grant the camera permission by hand.
     */
    fun perizinanGagal() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        pDialog!!.setCancelable(false)
        pDialog!!.setTitleText("Peringatan")
        pDialog!!.setContentText("Anda harus mengizinkan perizinan Kamera untuk Scan Barcode.")
        pDialog!!.setConfirmText("Tutup")
        pDialog!!.setConfirmClickListener {
            it.dismissWithAnimation()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    /**
     * Nothing here wires the buttons in dialog_yesno, so the callback must find and set them. The
     * shared aDialog guard also blocks this call while a dialog from dialogList is open.
     */
    fun dialogYesNo(isCancel: Boolean, onShow: (AlertDialog, View) -> Unit) {
        if (aDialog == null || !aDialog!!.isShowing) {
            val builder = AlertDialog.Builder(this)
            val layout = layoutInflater.inflate(R.layout.dialog_yesno, null)
            builder.setView(layout)
            aDialog = builder.create()
            aDialog?.setCancelable(isCancel)
            aDialog?.window?.setBackgroundDrawableResource(R.color.bgTransparent)
            aDialog?.show()

            onShow(aDialog!!, layout)
        }
    }
}

/*
 * Gives bottom-sheet fragments that extend BaseDialogFragment the same toast, navigation, loading,
 * session and yes/no dialog helpers as BaseActivity. Where BaseActivity uses itself, these helpers
 * use the host activity or requireContext(). The sheet is forced fully open each time the fragment
 * starts. lDialog and aDialog gate showLoading2 and dialogYesNo the same way as in BaseActivity,
 * and getSession must run before sessionPref is read.
 */
package com.lorvotia.rsudsaragih.base

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref

open class BaseDialogFragment: BottomSheetDialogFragment() {
    var lDialog: AlertDialog? = null
    var aDialog: AlertDialog? = null
    var pDialog: SweetAlertDialog? = null
    final val SUCCESS = "sukses"
    lateinit var sessionPref: SessionPref

    fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun snack(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    fun goto_(classes: Any) {
        startActivity(Intent(activity, classes as Class<*>))
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW; if no app can, startActivity throws
     * ActivityNotFoundException.
     */
    fun gotoUrl(url: String) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }

    /**
     * dismiss closes only this sheet. The host activity stays on the back stack under the new
     * screen.
     */
    fun gotoWithClose(classes: Any) {
        startActivity(Intent(activity, classes as Class<*>))
        dismiss()
    }

    protected fun initRecycler(recycler: RecyclerView?) {
        val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler!!.layoutManager = mLayoutManager
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.setHasFixedSize(true)
    }

    /**
     * Builds the dialog on activity, so the fragment must be attached. The dialog cannot be
     * cancelled by the user and has to be dismissed through pDialog.
     */
    fun showLoading(message: String) {
        println("eksekusi ++")
        pDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.setCancelable(false)
        pDialog!!.setContentText(message)
        pDialog!!.show()
    }

    fun showLoading2(text: String) {
        // Skips the call while the loading dialog is already showing, so repeated calls do not
        // stack dialogs.
        if (lDialog == null || !lDialog!!.isShowing) {
            val builder = AlertDialog.Builder(requireContext())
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
     * Only the showLoading2 dialog is dismissed; a dialog from showLoading stays up.
     */
    fun hideLoading() {
        if (lDialog != null) {
            lDialog!!.dismiss()
        }
    }

    fun getSession() {
        sessionPref = SessionPref.instance(requireActivity())
    }

    /**
     * By onStart the fragment's view sits inside the sheet container. That container's
     * BottomSheetBehavior is set to STATE_EXPANDED so the sheet opens at full height rather than
     * at its peek height.
     */
    override fun onStart() {
        super.onStart()
        val behavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from<View>(requireView().parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * The callback must wire the yes/no buttons itself. While aDialog is showing, further calls
     * are ignored.
     */
    fun dialogYesNo(isCancel: Boolean, onShow: (AlertDialog, View) -> Unit) {
        if (aDialog == null || !aDialog!!.isShowing) {
            val builder = AlertDialog.Builder(requireContext())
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

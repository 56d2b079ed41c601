/*
 * Shared helpers the main screen's tab fragments inherit: toasts, opening activities and links, a
 * vertical RecyclerView setup, a progress dialog, the session, and list dialogs with a search box.
 * dialogList wraps dialogListCari and keeps the open dialog in aDialog, so a second call while it
 * is showing does nothing. In both, the dialog is already on screen before onShow runs, and the
 * caller fills the list from there. getSession must run before sessionPref is read, because
 * sessionPref is lateinit and throws until it is assigned.
 */
package com.lorvotia.rsudsaragih.base

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref

/**
 * The BaseActivity helpers for the main screen's tabs.
 */
open class BaseFragment : Fragment() {
    /**
     * The dialog dialogList last opened; it is only written, never cleared, so a dismissed dialog
     * stays here until the next dialogList replaces it.
     */
    var aDialog: AlertDialog? = null
    /**
     * Holds the progress dialog showLoading built last, so the subclass can dismiss it when its
     * request ends.
     */
    var pDialog: SweetAlertDialog? = null
    lateinit var sessionPref: SessionPref

    fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun goto_(classes: Any) {
        // classes must be a Class such as SomeActivity::class.java; any other value throws
        // ClassCastException at this cast.
        startActivity(Intent(activity, classes as Class<*>))
    }

    fun gotoUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    protected fun initRecycler(recycler: RecyclerView?) {
        // recycler must not be null: the !! throws NullPointerException before anything is set.
        recycler!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.setHasFixedSize(true)
    }

    fun showLoading(message: String) {
        pDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog!!.setCancelable(false)
        pDialog!!.setContentText(message)
        pDialog!!.show()
    }

    fun getSession() {
        sessionPref = SessionPref.instance(requireActivity())
    }

    /** One at a time (aDialog); typing in its search box filters the list the caller puts in. */
    fun dialogList(title: String, onShow: (View, AlertDialog) -> Unit) {
        // Opens only when nothing is stored or the stored dialog is no longer showing.
        if (aDialog == null || !aDialog!!.isShowing) dialogListCari(title) { view, dialog ->
            aDialog = dialog
            val rvList = view.findViewById<RecyclerView>(R.id.rvListDialog)
            // Typing filters only if the adapter the caller sets implements Filterable; for any
            // other adapter the safe cast yields null and the text is ignored.
            view.findViewById<EditText>(R.id.editCariDialogDefault).doAfterTextChanged {
                (rvList.adapter as? Filterable)?.filter?.filter(it)
            }
            onShow(view, dialog)
        }
    }

    /**
     * A list dialog with its search box (editCariDialogDefault); unlike dialogList, every call opens one.
     */
    fun dialogListCari(title: String, onShow: (View, AlertDialog) -> Unit) {
        // Inflated without a parent, since the AlertDialog hosts the view rather than a container
        // in this fragment.
        val view = layoutInflater.inflate(R.layout.dialog_pilih_default, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        view.findViewById<TextView>(R.id.tvJudulDialogDefault).text = title
        view.findViewById<Button>(R.id.btn_batal_dialog_default).setOnClickListener { dialog.dismiss() }
        initRecycler(view.findViewById(R.id.rvListDialog))
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
        // Shown before onShow is called, so the callback receives a live dialog and attaches its
        // adapter afterwards.
        dialog.show()
        onShow(view, dialog)
    }
}

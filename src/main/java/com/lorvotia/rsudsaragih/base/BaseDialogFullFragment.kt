package com.lorvotia.rsudsaragih.base

import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref

/**
 * Full-screen dialog version of the BaseDialogFragment helpers (the fragment sets its own style).
 * pDialog is read as a property and replaced with setPDialog, as its callers do.
 */
open class BaseDialogFullFragment : DialogFragment() {
    private var sweetDialog: SweetAlertDialog? = null
    val pDialog: SweetAlertDialog? get() = sweetDialog
    lateinit var sessionPref: SessionPref

    fun setPDialog(dialog: SweetAlertDialog?) {
        sweetDialog = dialog
    }

    fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun getSession() {
        sessionPref = SessionPref.instance(requireActivity())
    }

    /** The layout must include the toolbar; its back button closes this dialog. */
    fun setToolbar(title: String) {
        requireView().findViewById<TextView>(R.id.textTitleActionbar).text = title
        requireView().findViewById<ImageButton>(R.id.btnBack).setOnClickListener { dismiss() }
    }

    fun showLoading(message: String) {
        sweetDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        sweetDialog!!.setCancelable(false)
        sweetDialog!!.setContentText(message)
        sweetDialog!!.show()
    }

    protected fun RecyclerView.initRecycler() {
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        itemAnimator = DefaultItemAnimator()
        setHasFixedSize(true)
    }
}

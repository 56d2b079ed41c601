/*
 * Lists the records returned by vm.getGenose for a chosen user and opens an upload screen for one
 * of them. On create, the user list is requested with the session's user id. The dataUser observer
 * then enables the picker field, and choosing a user stores their name and noRM and fetches the
 * records with flag "N". The dataGenose observer fills the list, and event2 drives the loading
 * dialog and header visibility. noRM is shared state: while it is empty, no user has been picked,
 * so refresh and onResume skip the fetch.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.view.activities.appointment.ListPenggunaAdapter
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_aps_bayar.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class APSBayarActivity : BaseActivity() {
    /**
     * Subscription to list item taps; it is assigned in onCreate and released in onDestroy.
     */
    private lateinit var click: Disposable
    private val mAdapter: GenoseAdapter = GenoseAdapter()
    private val vm: APSViewModel by viewModel()
    /**
     * Stays empty until a user is picked from the dialog.
     */
    private var noRM: String = ""
    private var namaPengguna: String = ""
    private var tglLahir: String = ""
    private val vmUser by viewModel<ListPenggunaViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aps_bayar)
        setToolbar("Konfirmasi Pembayaran")
        btnOption.visibility = View.VISIBLE
        btnOption.setOnClickListener { goto(APSHistoryActivity::class.java) }

        getSession()

        initRecycler(recyclerAPSBayar)
        recyclerAPSBayar.adapter = mAdapter

        vmHandle()

        //get user
        val param = HashMap<String, String>()
        // Throws a NullPointerException if the session holds no user id.
        param["id"] = sessionPref.idUser()!!
        vmUser.getData(param)

        swipeAPSBayar.setOnRefreshListener {
            // The swipe spinner is cleared at once because progress is shown through the event2
            // loading dialog instead.
            swipeAPSBayar.isRefreshing = false
            if (noRM != "") vm.getGenose(
                noRM,
                "N"
            ) else toast("Pilih Pengguna terlebih dahulu")
        }
        // A tapped item is serialized with Gson, so the upload screen receives the whole record
        // under "data", plus the chosen name and noRM; items with a null idGenose are rejected
        // with a toast.
        click = mAdapter.clickEvent.subscribe {
            if (it.idGenose != null) gotoWithParam(
                APSUploadActivity::class.java,
                listOf("data", "nama", "noRM"),
                listOf(Gson().toJson(it), namaPengguna, noRM)
            ) else toast("Kesalahan pada ID PEMERIKSAAN")
        }
    }

    private fun vmHandle() {
        vmUser.dataUser.observe(this, Observer {
            if (it != null) {
                // The field stays disabled until a user list arrives; each new list replaces the
                // click listener, so the dialog always shows the latest list.
                editPenggunaAppointmentAPS.isEnabled = true
                editPenggunaAppointmentAPS.setOnClickListener {  v ->
                    val adapter = ListPenggunaAdapter(false).apply {
                        setData(it)
                    }
                    dialogList("Pilih Pengguna") { view: View, dialog: AlertDialog ->
                        view.findViewById<RecyclerView>(R.id.rvListDialog).adapter = adapter
                        view.findViewById<EditText>(R.id.editCariDialogDefault).visibility = View.GONE
                        // This subscription belongs to one dialog and is disposed on dismiss, so
                        // reopening the picker does not leave earlier handlers running.
                        val click = adapter.clickEvent.subscribe { pengguna: Login ->
                            namaPengguna = pengguna.nama ?: "-"
                            tglLahir = pengguna.tanggalLahir ?: "-"
                            // A null noRm becomes "0", which is non-empty, so later refreshes and
                            // onResume still fetch with it.
                            noRM = pengguna.noRm ?: "0"
                            editPenggunaAppointmentAPS.setText(namaPengguna)
                            vm.getGenose(noRM,"N")
                            dialog.dismiss()
                        }
                        dialog.setOnDismissListener { click.dispose() }
                    }
                }
            }
        })

        vmUser.eventUser.observe(this, Observer {
            if (it != null) {
                if (it.isLoading) {
                    showLoading2("Mengambil data pengguna")
                } else hideLoading()
                // A null isSuccess means no outcome yet; the dialog appears only on an explicit
                // failure that carries a message.
                if (it.isSuccess != null && !it.isSuccess) {
                    it.message?.let { message ->
                        dialogYesNo(false) { dialog: AlertDialog, view: View ->
                            view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            view.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            view.findViewById<TextView>(R.id.textIsiDialog).text = message
                            view.findViewById<Button>(R.id.btnYesDialog).text = "Ulangi"
                            // Retry repeats the same user-list request built in onCreate.
                            view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                dialog.dismiss()
                                showLoading2("Mengambil data pengguna...")
                                val param = HashMap<String, String>()
                                param["id"] = sessionPref.idUser()!!
                                vmUser.getData(param)
                            }
                            val back = view.findViewById<Button>(R.id.btnNoDialog)
                            // Declining the retry closes the screen, since no user can be picked
                            // without the list.
                            back.setOnClickListener {
                                dialog.dismiss()
                                finish()
                            }
                        }
                    }
                }
            }
        })

        vm.dataGenose.observe(this, Observer {
            // A null or empty result leaves the current items shown; the list is only cleared in
            // the failure branch of event2.
            if (it?.isNotEmpty() == true) {
                mAdapter.setData(it.toMutableList())
            }
        })
        vm.event2.observe(this, Observer {
            // Closes any loading dialog still open, including the one from the user request,
            // before the new state is applied.
            if (lDialog?.isShowing == true) hideLoading()
            it?.let {
                if (it.isLoading) showLoading2("Mengambil Data APS") else hideLoading()

                if (it.isSuccess != null) when {
                    it.isSuccess -> textPemeriksaanAPSBayar.visibility = View.VISIBLE
                    else -> {
                        it.message?.let { message -> toast(message) }
                        textPemeriksaanAPSBayar.visibility = View.GONE
                        mAdapter.clear()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every return to this screen so the list is current; this is skipped until a
        // user has been chosen.
        if (noRM != "") vm.getGenose(noRM, "N")
    }

    override fun onDestroy() {
        super.onDestroy()
        click.dispose()
    }
}

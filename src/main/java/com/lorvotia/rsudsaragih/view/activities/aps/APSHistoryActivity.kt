/*
 * Shows a list of records fetched by medical-record number for a user the person picks, and lets
 * them open one record in APSUploadActivity. onCreate requests the user list for the session's
 * user id; once it arrives, vmHandle enables the user field, whose click opens a picker dialog.
 * Picking a user stores noRM, namaPengguna and tglLahir and calls vm.getGenose(noRM, "Y"), whose
 * results fill mAdapter. Swipe-to-refresh and onResume repeat that fetch, but only after a user
 * has been picked.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.ListPenggunaAdapter
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.HashMap

class APSHistoryActivity : BaseActivity() {

    /**
     * Assigned once in onCreate and disposed in onDestroy, so it must be subscribed before the
     * activity can be destroyed.
     */
    private lateinit var click: Disposable
    private val mAdapter = GenoseAdapter()
    private val vm: APSViewModel by viewModel()
    private val vmUser: ListPenggunaViewModel by viewModel()
    /**
     * An empty string means no user has been picked yet; refresh and onResume check for it before
     * fetching.
     */
    var noRM = ""
    var namaPengguna = ""
    var tglLahir = ""

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aps_bayar)
        setToolbar("Riwayat Pembayaran")

        getSession()
        initRecycler(findViewById<RecyclerView>(R.id.recyclerAPSBayar))
        findViewById<RecyclerView>(R.id.recyclerAPSBayar).adapter = mAdapter
        vmHandle()

        val body = HashMap<String, String>()
        // The !! throws if the session holds no user id, so a logged-in session is a precondition
        // here.
        body["id"] = sessionPref.idUser()!!
        vmUser.getData(body)


        findViewById<SwipeRefreshLayout>(R.id.swipeAPSBayar).setOnRefreshListener {
            // The swipe spinner is cleared at once; any progress is shown by the loading dialog
            // driven from vm.event2 instead.
            findViewById<SwipeRefreshLayout>(R.id.swipeAPSBayar).isRefreshing = false
            if (noRM != ""){
                vm.getGenose(noRM, "Y")
            }else{
                toast("Pilih Pengguna terlebih dahulu")
            }
        }

        click = mAdapter.clickEvent.subscribe {

            if (it.idGenose != null){
                // Keys and values are matched by position, so "data" gets the record as JSON,
                // "nama" the user name and "noRM" the record number.
                gotoWithParam(
                    APSUploadActivity::class.java,
                    listOf("data", "nama", "noRM"),
                    listOf(Gson().toJson(it), namaPengguna, noRM)
                )
            }
            else{
                toast("Kesalahan pada ID PEMERIKSAAN")
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun vmHandle() {
        vmUser.dataUser.observe(this, {
            it?.let { data ->

                findViewById<EditText>(R.id.editPenggunaAppointmentAPS).isEnabled = true
                findViewById<EditText>(R.id.editPenggunaAppointmentAPS).setOnClickListener {
                    val objAdapter = ListPenggunaAdapter(false)
                    objAdapter.setData(data)
                    dialogList("Pilih Pengguna") { v, d ->
                        v.findViewById<RecyclerView>(R.id.rvListDialog).adapter = objAdapter
                        v.findViewById<EditText>(R.id.editCariDialogDefault).visibility = View.GONE

                        // A new subscription is made each time the dialog opens and is disposed
                        // when it closes, so earlier dialogs' adapters cannot go on changing the
                        // picked user.
                        val disposable = objAdapter.clickEvent.subscribe {
                            namaPengguna = it.nama ?: "-"
                            tglLahir = it.tanggalLahir ?: "-"
                            // A missing number falls back to "0", which is not empty, so refresh
                            // and resume will still fetch with it.
                            noRM = it.noRm ?: "0"

                            findViewById<EditText>(R.id.editPenggunaAppointmentAPS).setText(namaPengguna)

                            vm.getGenose(noRM, "Y")

                            d.dismiss()
                        }
                        d.setOnDismissListener {
                            disposable.dispose()
                        }
                    }
                }
            }
        })

        vmUser.eventUser.observe(this, {
            it?.let {

                if (it.isLoading) showLoading2("Mengambil data pengguna") else hideLoading()

                // Compared with false so that a null isSuccess, as during loading, shows no error
                // dialog.
                if (it.isSuccess == false) {
                    it.message?.let { msg ->
                        dialogYesNo(false) { d, v ->
                            v.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_error)
                            v.findViewById<TextView>(R.id.textJudulDialog).text = "Gagal"
                            v.findViewById<TextView>(R.id.textIsiDialog).text = msg

                            v.findViewById<Button>(R.id.btnYesDialog).text = "Ulangi"
                            // Retry sends the same request as onCreate, with the same non-null
                            // requirement on the session id.
                            v.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                d.dismiss()
                                showLoading2("Mengambil data pengguna...")
                                val body = HashMap<String, String>()
                                body["id"] = sessionPref.idUser()!!
                                vmUser.getData(body)
                            }

                            v.findViewById<Button>(R.id.btnNoDialog).setOnClickListener {
                                d.dismiss()
                                finish()
                            }
                        }
                    }
                }

            }
        })

        vm.dataGenose.observe(this, {
            if (it != null) {
                // An empty or null result leaves the old items in place; the list is cleared only
                // on a failed event in vm.event2.
                if (it.isNotEmpty()) {
                    mAdapter.setData(it.toMutableList())
                }
            }
        })

        vm.event2.observe(this, {
            // Any loading dialog still showing is hidden first, before the new event decides
            // whether to show it again.
            if (lDialog != null && lDialog!!.isShowing) {
                hideLoading()
            }
            it?.let {
                if (it.isLoading) showLoading2("Mengambil Data APS") else hideLoading()

                if (it.isSuccess != null) {
                    // On failure the header text is hidden and the adapter emptied, so a failed
                    // fetch never leaves the previous user's records on screen.
                    if (!it.isSuccess) {
                        it.message?.let { toast(it) }
                        findViewById<TextView>(R.id.textPemeriksaanAPSBayar).visibility = View.GONE
                        mAdapter.clear()
                    } else findViewById<TextView>(R.id.textPemeriksaanAPSBayar).visibility = View.VISIBLE
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, but fetches only after a user has been
        // picked.
        if (noRM != ""){
            vm.getGenose(noRM, "Y")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        click.dispose()
    }
}

/*
 * Shows the current registration queue range and a status line, and offers a history button to a
 * logged-in user who has history entries. getList() fetches the data and is called on resume, on
 * swipe-to-refresh and from the refresh button. It hides the history button, shows a loading
 * dialog, then after one second asks vm for the queue and, if logged in, vmRiwayat for the
 * history. The observers set up in vmHandle() write the answers to the views, so they are
 * registered in onCreate, before onResume triggers the first fetch.
 */
package com.lorvotia.rsudsaragih.view.activities.live_antrian

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.view.fragments.order_proccess.HistoryProccessViewModel
import kotlinx.android.synthetic.main.activity_live_antrian2.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LiveAntrianActivity2 : BaseActivity() {

    private val vm: LiveAntrianViewModel by viewModel()
    private val vmRiwayat: HistoryProccessViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_antrian2)
        getSession()
        setToolbar("Live Antrian Pendaftaran")
        vmHandle()
        // The swipe spinner is cleared at once, and the loading dialog from showLoading shows
        // progress instead.
        swipeAntrian2.setOnRefreshListener {
            swipeAntrian2.isRefreshing = false
            getList()
        }
        btnRefreshLiveAntrian.setOnClickListener { getList() }
    }

    private fun vmHandle() {
        vm.data2.observe(this, Observer {
            if (it != null) {
                // Only the first element is read, and a one-character value gets a leading zero:
                // min "7" shows as "07", while "12" stays "12".
                if (it.isNotEmpty()) {
                    // Single-digit queue numbers are padded with a leading zero
                    textAntrianMin.text =
                        if (it[0].min?.length == 1) "0${it[0].min}" else it[0].min
                    textAntrianMax.text =
                        if (it[0].max?.length == 1) "0${it[0].max}" else it[0].max
                }
            }
        })
        vm.event.observe(this, Observer {
            if (it != null) {
                // The event posted before the request has isLoading true, so the dialog is
                // dismissed only by the result event.
                if (!it.isLoading) pDialog?.dismiss()
                // A null isSuccess leaves the info text unchanged, and a failure with no message
                // shows "-".
                if (it.isSuccess != null) {
                    if (it.isSuccess) {
                        textInfoAntrian.text = getString(R.string.textDefaultAntrian)
                    } else {
                        textInfoAntrian.text = it.message ?: "-"
                    }
                }
            }
        })
        // A non-empty history shows the button and installs its click handler; a null or empty
        // list leaves it hidden.
        vmRiwayat.data.observe(this, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    btnRiwayatLiveAntrian.visibility = View.VISIBLE
                    gotoDetail()
                }
            }
        })
    }

    private fun getList() {
        // The button is hidden before every fetch, so it only reappears if the new history is
        // non-empty.
        btnRiwayatLiveAntrian.visibility = View.GONE
        showLoading("Mengambil data antrian")
        // Both requests run on the main looper after a 1000 ms delay, while the loading dialog is
        // already showing.
        Handler(Looper.getMainLooper()).postDelayed({
            vm.getAntrian2()
            if (sessionPref.isLogin()) {
                vmRiwayat.getHistory()
            }
        }, 1000)
    }

    /**
     * Clicking the button sets the session history flag to true and then closes this screen.
     */
    private fun gotoDetail() {
        btnRiwayatLiveAntrian.setOnClickListener {
            sessionPref.gotoHistory(true)
            finish()
        }
    }

    /**
     * This also runs right after onCreate, so it makes the first load, and it reloads on every
     * return to the foreground.
     */
    override fun onResume() {
        super.onResume()
        getList()
    }

}

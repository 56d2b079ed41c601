/*
 * Screen that lists appointment history items from HistoryDoneViewModel in a HistoryDoneAdapter.
 * Each fetch shows a shimmer, hides the list and the empty panel, and asks the view model for
 * history after a delay. Two LiveData observers then choose between the list and an empty or error
 * panel. Tapping a row, or arriving with a pending "pembatalan" notification, opens DetailActivity
 * with the item as JSON and info set to "false".
 */
package com.lorvotia.rsudsaragih.view.activities.history

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.view.activities.DetailActivity
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryFinishActivity : BaseActivity() {

    private val mAdapter = HistoryDoneAdapter()
    private lateinit var click: Disposable
    private val vm by viewModel<HistoryDoneViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getSession()
        setContentView(R.layout.activity_history_finish)
        setToolbar("Riwayat Pendaftaran")
        initRecycler(findViewById(R.id.recyclerHistoryS))
        findViewById<RecyclerView>(R.id.recyclerHistoryS).adapter = mAdapter
        // The observers are registered before the first fetch is scheduled.
        vmHandle()
        getList()

        findViewById<SwipeRefreshLayout>(R.id.swipeHistory).setOnRefreshListener {
            // The swipe spinner is stopped at once, and the shimmer started by getList shows
            // loading instead.
            findViewById<SwipeRefreshLayout>(R.id.swipeHistory).isRefreshing = false
            getList()
        }

        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            getList()
        }

        // Disposed in onDestroy, so the activity stops receiving taps from the adapter's subject.
        click = mAdapter.clickEvent.subscribe {
            gotoWithParam(DetailActivity::class.java, listOf("data", "info"), listOf(Gson().toJson(it), "false"))
        }

        if (sessionPref.typeNotif() == "pembatalan") {
            // The stored type is overwritten with KOSONG before dataNotif is read and passed on as
            // the detail's data.
            sessionPref.typeNotif(sessionPref.KOSONG)
            gotoWithParam(DetailActivity::class.java, listOf("data", "info"), listOf(sessionPref.dataNotif()!!, "false"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        click.dispose()
    }

    private fun getList() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerOrderFinish).startShimmer()
        findViewById<ShimmerFrameLayout>(R.id.shimmerOrderFinish).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearKosong).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerHistoryS).visibility = View.GONE
        // vm.getHistory runs on the main thread 1500 ms after the shimmer is shown.
        Handler(Looper.getMainLooper()).postDelayed({ vm.getHistory() }, 1500)
    }

    private fun vmHandle() {
        // Only non-empty lists reach the adapter. An empty list keeps the adapter's old rows but
        // hides them behind the empty panel with the dataTidakTersedia text.
        vm.data.observe(this) {
            if (it != null) {
                if (it.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.linearKosong).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerHistoryS).visibility = View.VISIBLE
                    mAdapter.setData(it)
                } else {
                    findViewById<TextView>(R.id.textMessage)?.let { tx ->
                        tx.text = getString(R.string.dataTidakTersedia)
                    }
                    findViewById<RecyclerView>(R.id.recyclerHistoryS).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
                }
            }
        }

        vm.event.observe(this) {
            if (it != null) {
                // An event with a non-null isSuccess ends loading, so the shimmer stops on both
                // success and failure. On success, only the data observer sets visibility.
                if (it.isSuccess != null) {
                    findViewById<ShimmerFrameLayout>(R.id.shimmerOrderFinish).stopShimmer()
                    findViewById<ShimmerFrameLayout>(R.id.shimmerOrderFinish).visibility = View.GONE
                    if (!it.isSuccess) {
                        findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
                        it.message.let { message ->
                            if (message != null) {
                                findViewById<TextView>(R.id.textMessage).text = message
                                // For example, a message containing "tidak ditemukan" shows the
                                // empty-data image with no retry button. Any other message shows
                                // the problem image and btnRefresh, which calls getList again.
                                if (!(message.contains("tidak ditemukan")) && !(message.contains("tidak tersedia"))) {
                                    findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_bermasalah)
                                    findViewById<Button>(R.id.btnRefresh).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_data_kosong)
                                    findViewById<Button>(R.id.btnRefresh).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

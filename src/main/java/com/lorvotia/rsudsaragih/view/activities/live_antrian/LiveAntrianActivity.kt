/*
 * Shows a live registration queue that the user can search. Each fetch shows a shimmer
 * placeholder, waits 1500 ms, then asks the view model for the queue. Observers set up in vmHandle
 * then swap the shimmer for the list, an empty panel or an error panel. A fetch runs on every
 * onResume, on swipe-to-refresh and on the retry button. Search text is sent to the adapter's
 * filter until onDestroy disposes the subscription.
 */
package com.lorvotia.rsudsaragih.view.activities.live_antrian

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live_antrian.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LiveAntrianActivity : BaseActivity() {


    private val vm : LiveAntrianViewModel by viewModel()
    private var mAdapter = LiveAntrianAdapter()
    /**
     * Assigned in onCreate, which onDestroy relies on before calling dispose.
     */
    private lateinit var search : Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_antrian)
        setToolbar("Live Antrian Pendaftaran")

        // Observers are registered before the first fetch, which onResume starts.
        vmHandle()

        initRecyclerGrid(recyclerAntrian)
        recyclerAntrian.adapter = mAdapter
        swipeAntrian.setOnRefreshListener {
            // The swipe spinner is cleared at once because the shimmer serves as the loading
            // indicator.
            swipeAntrian.isRefreshing = false
            getList()
        }
        btnRefresh.setOnClickListener {
            getList()
        }
        // RxTextView.textChanges emits the current text on subscribe, so the filter runs once with
        // the initial text.
        search = RxTextView.textChanges(editSearchLiveAntrian)
            .subscribe {
                mAdapter.filter.filter(it)
            }

    }

    override fun onResume() {
        super.onResume()
        getList()
    }

    override fun onDestroy() {
        super.onDestroy()
        search.dispose()
    }

    private fun getList() {
        shimmerLiveAntrian.visibility = View.VISIBLE
        shimmerLiveAntrian.startShimmer()
        linearKosong.visibility = View.GONE
        recyclerAntrian.visibility = View.GONE
        // The view model call runs on the main thread 1500 ms later, so several refreshes inside
        // that window each queue their own call.
        Handler(Looper.getMainLooper()).postDelayed({
            vm.getAntrian()
        }, 1500)
    }

    private fun vmHandle() {
        // An empty list shows the no-data panel, and a null value changes nothing.
        vm.data.observe(this) {
            if (it != null) {
                if (it.isNotEmpty()) {
                    linearKosong.visibility = View.GONE
                    recyclerAntrian.visibility = View.VISIBLE
                    mAdapter.setData(it)
                } else {
                    textMessage.text = "Data tidak tersedia"
                    linearKosong.visibility = View.VISIBLE
                    recyclerAntrian.visibility = View.GONE
                    imageNoData.setImageResource(R.drawable.ic_data_kosong)
                }
            }
        }
        vm.event.observe(this) {
            if (it != null) {
                if (it.isLoading != null) {
                }
                // Only events carrying a success flag, which are the finished ones, stop the
                // shimmer, so loading events leave it running.
                if (it.isSuccess != null) {
                    shimmerLiveAntrian.stopShimmer()
                    shimmerLiveAntrian.visibility = View.GONE
                    if (!it.isSuccess) {
                        linearKosong.visibility = View.VISIBLE
                        if (it.message != null) {
                            textMessage.text = it.message.toString()
                            // A "tidak ditemukan" message counts as an empty result and hides
                            // retry, while any other failure shows the problem image and the retry
                            // button.
                            if (it.message.contains("tidak ditemukan")) {
                                imageNoData.setImageResource(R.drawable.ic_data_kosong)
                                btnRefresh.visibility = View.GONE
                            } else {
                                imageNoData.setImageResource(R.drawable.ic_bermasalah)
                                btnRefresh.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }
}

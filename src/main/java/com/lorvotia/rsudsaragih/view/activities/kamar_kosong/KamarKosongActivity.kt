/*
 * Displays a list of bed availability items loaded through KamarKosongViewModel, switching between
 * a shimmer placeholder, the list, and an empty-or-error panel. getList puts the screen into the
 * loading state and schedules vm.loadData. The view model reports back through two LiveData
 * streams, data for the items and event for the outcome. vmHandle observes both to choose which
 * view is visible. Loading runs on every onResume, on pull-to-refresh and on the retry button.
 */
package com.lorvotia.rsudsaragih.view.activities.kamar_kosong

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import kotlinx.android.synthetic.main.activity_kamar_kosong.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class KamarKosongActivity : BaseActivity() {

    private val vm by viewModel<KamarKosongViewModel>()
    private val mAdapter = KamarKosongAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kamar_kosong)
        setToolbar("Ketersediaan Tempat Tidur")

        initRecycler(recyclerKamarKosong)
        recyclerKamarKosong.adapter = mAdapter
        swipeKamarKosong.setOnRefreshListener {
            // Clears the swipe spinner at once, because getList shows the shimmer as the loading
            // indicator instead.
            swipeKamarKosong.isRefreshing = false
            getList()
        }

        vmHandle()

        btnRefresh.setOnClickListener {
            getList()
        }
    }

    private fun vmHandle() {
        vm.data.observe(this, {
            when {
                // A null list is ignored. An empty list hides the recycler and shows the no-data
                // panel with ic_data_kosong.
                it == null -> return@observe
                it.isNotEmpty() -> {
                    linearKosong.visibility = View.GONE
                    recyclerKamarKosong.visibility = View.VISIBLE
                    mAdapter.setData(it)
                }
                else -> {
                    recyclerKamarKosong.visibility = View.GONE
                    textMessage.text = getString(R.string.dataTidakTersedia)
                    linearKosong.visibility = View.VISIBLE
                    imageNoData.setImageResource(R.drawable.ic_data_kosong)
                }
            }
        })

        vm.event.observe(this, { events ->
            if (events?.isSuccess == null) return@observe
            shimmerKamarKosong.stopShimmer()
            shimmerKamarKosong.visibility = View.GONE

            // On success nothing more happens here; the data observer chooses between the list and
            // the empty panel.
            if (events.isSuccess == false) {
                linearKosong.visibility = View.VISIBLE

                // Without a message the panel is shown but keeps whatever image and button state
                // it had before.
                if (events.message == null) return@observe
                textMessage.text = events.message.toString()

                // "Not found" / "not available" means empty data, anything else is an error that can be retried
                when {
                    events.message.contains("tidak ditemukan") || events.message.contains(
                        "tidak tersedia"
                    ) -> {
                        imageNoData.setImageResource(R.drawable.ic_data_kosong)
                        btnRefresh.visibility = View.GONE
                    }
                    else -> {
                        imageNoData.setImageResource(R.drawable.ic_bermasalah)
                        btnRefresh.visibility = View.VISIBLE
                    }
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // onCreate never calls getList, so this call also does the first load, and every return to
        // the screen reloads.
        getList()
    }

    private fun getList() {
        swipeKamarKosong.isRefreshing = false
        shimmerKamarKosong.visibility = View.VISIBLE
        shimmerKamarKosong.startShimmer()
        linearKosong.visibility = View.GONE
        recyclerKamarKosong.visibility = View.GONE
        // Each call schedules its own load 1.5 s later on the main looper, and the views stay in
        // the loading state until the event observer stops the shimmer.
        Handler(Looper.getMainLooper()).postDelayed({ vm.loadData() }, 1500)

    }


}

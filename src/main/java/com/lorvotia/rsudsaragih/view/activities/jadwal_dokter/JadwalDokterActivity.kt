/*
 * Shows the doctors' schedule list. getList puts up the shimmer and asks the view model after a
 * delay. The event observer then ends the shimmer and shows any failure, while the data observer
 * shows the list or an empty notice. The view model posts the result event before the data, so the
 * shimmer stops before the rows appear.
 */
package com.lorvotia.rsudsaragih.view.activities.jadwal_dokter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import kotlinx.android.synthetic.main.activity_jadwal_dokter.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The doctors' practice schedule, listed as KamarKosongActivity lists its units. */
class JadwalDokterActivity : BaseActivity() {

    private val vm by viewModel<JadwalDokterViewModel>()
    private val mAdapter = JadwalDokterAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jadwal_dokter)
        setToolbar("Jadwal Dokter")

        initRecycler(recyclerJadwalDokter)
        recyclerJadwalDokter.adapter = mAdapter
        swipeJadwalDokter.setOnRefreshListener { getList() }
        btnRefresh.setOnClickListener { getList() }

        vmHandle()
        getList()
    }

    private fun vmHandle() {
        vm.data.observe(this) {
            if (it.isNotEmpty()) {
                linearKosong.visibility = View.GONE
                recyclerJadwalDokter.visibility = View.VISIBLE
                mAdapter.setData(it)
            } else {
                recyclerJadwalDokter.visibility = View.GONE
                textMessage.text = getString(R.string.dataTidakTersedia)
                imageNoData.setImageResource(R.drawable.ic_data_kosong)
                // When the list is simply empty there is no refresh button; it appears only on
                // failure.
                btnRefresh.visibility = View.GONE
                linearKosong.visibility = View.VISIBLE
            }
        }

        vm.event.observe(this) { events ->
            if (events.isSuccess == null) return@observe
            shimmerJadwalDokter.stopShimmer()
            shimmerJadwalDokter.visibility = View.GONE
            if (events.isSuccess == false) {
                textMessage.text = events.message
                imageNoData.setImageResource(R.drawable.ic_bermasalah)
                btnRefresh.visibility = View.VISIBLE
                linearKosong.visibility = View.VISIBLE
            }
        }
    }

    private fun getList() {
        // The swipe spinner stops at once; the shimmer stands in as the loading sign.
        swipeJadwalDokter.isRefreshing = false
        shimmerJadwalDokter.visibility = View.VISIBLE
        shimmerJadwalDokter.startShimmer()
        linearKosong.visibility = View.GONE
        recyclerJadwalDokter.visibility = View.GONE
        // The request starts 1500 ms later, which keeps the shimmer on screen for at least that
        // long.
        Handler(Looper.getMainLooper()).postDelayed({ vm.loadData() }, 1500)
    }
}

/*
 * Lists hospital facilities fetched through RawatInapViewModel and opens DetailFasilitasActivity
 * for a tapped item. onCreate first consumes a pending facility notification from sessionPref,
 * then wires the adapter's click stream, registers the LiveData observers and requests the list.
 * Each load hides the list and the empty panel, shows a shimmer and calls vm.getInap 1.5 seconds
 * later. The data observer fills or empties the list, while the event observer stops the shimmer
 * and, on failure, picks the message, icon and refresh button from the message text.
 */
package com.lorvotia.rsudsaragih.view.activities.rawat_inap

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas
import com.lorvotia.rsudsaragih.view.activities.DetailFasilitasActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_rawat_inap.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RawatInapActivity : BaseActivity() {

    private val vm : RawatInapViewModel by viewModel()
    private val mAdapter = RawatInapAdapter()
    /**
     * Subscription to the adapter's click stream, created in onCreate and disposed in onDestroy.
     */
    private lateinit var click: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rawat_inap)

        getSession()
        setToolbar("Fasilitas")

        // Opened from a facility notification: show its detail straight away
        if (sessionPref.typeNotif() == "fasilitas"){
            // The stored type is set to KOSONG before navigating, so this branch handles the
            // notification once rather than on every onCreate.
            sessionPref.typeNotif(sessionPref.KOSONG)
            // dataNotif is parsed as JSON into a DataItemFasilitas; null text fields become "-"
            // and a null photo becomes an empty string.
            val data = Gson().fromJson(sessionPref.dataNotif(), DataItemFasilitas::class.java)
            gotoWithParam(DetailFasilitasActivity::class.java, listOf("nama","keterangan","foto"), listOf(data.namaFasilitas ?: "-", data.keterangan ?: "-", data.foto ?: ""))
        }

        initRecycler(recyclerRawat)
        recyclerRawat.adapter = mAdapter
        // Name, description and photo travel as three parallel keyed extras; here nulls become
        // empty strings, unlike the "-" used for notifications.
        click = mAdapter.clickEvent.subscribe{
            gotoWithParam(DetailFasilitasActivity::class.java, listOf("nama","keterangan","foto"), listOf(it.namaFasilitas ?: "", it.keterangan ?: "", it.foto ?: ""))
        }
        vmHandle()
        getList()

        swipeRawat.setOnRefreshListener {
            // The swipe spinner is dismissed at once because the shimmer shown by getList acts as
            // the loading indicator.
            swipeRawat.isRefreshing = false
            getList()
        }

        btnRefresh.setOnClickListener {
            getList()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        click.dispose()
    }

    private fun getList() {
        linearKosong.visibility = View.GONE
        recyclerRawat.visibility = View.GONE

        shimmerFasilitas.visibility = View.VISIBLE
        shimmerFasilitas.startShimmer()
        // Each call posts its own delayed request, so several refreshes within 1500 ms queue
        // several getInap calls.
        Handler(Looper.getMainLooper()).postDelayed({
            vm.getInap()
        }, 1500)
    }

    private fun vmHandle() {
        // A null list and an empty list both show the empty panel with the same text; only a
        // non-empty list replaces the adapter's contents.
        vm.data.observe(this){
            if (it != null){
                if (it.isNotEmpty()){
                    linearKosong.visibility = View.GONE
                    recyclerRawat.visibility = View.VISIBLE

                    mAdapter.setData(it)
                }else{
                    recyclerRawat.visibility = View.GONE
                    textMessage.text = "Data tidak tersedia"
                    linearKosong.visibility = View.VISIBLE
                }
            }else{
                recyclerRawat.visibility = View.GONE
                textMessage.text = "Data tidak tersedia"
                linearKosong.visibility = View.VISIBLE
            }
        }

        vm.event.observe(this){
            if (it != null) {
                // Events whose isSuccess is null leave the shimmer running; only a finished
                // request hides it.
                if (it.isSuccess != null) {

                    shimmerFasilitas.stopShimmer()
                    shimmerFasilitas.visibility = View.GONE

                    // On success nothing more happens here; the data observer decides what is
                    // shown.
                    if (!it.isSuccess) {
                        linearKosong.visibility = View.VISIBLE

                        // With a null message the panel keeps its previous text, icon and button
                        // state.
                        if (it.message != null){
                            textMessage.text = it.message.toString()

                            // A message containing "tidak ditemukan" gets the empty-data icon and
                            // no refresh button; any other failure message gets the problem icon
                            // and a visible refresh button.
                            if (it.message.contains("tidak ditemukan")){
                                imageNoData.setImageResource(R.drawable.ic_data_kosong)
                                btnRefresh.visibility = View.GONE
                            }else{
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

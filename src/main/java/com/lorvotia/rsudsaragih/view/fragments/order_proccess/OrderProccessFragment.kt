/*
 * Lists the visits in process. onResume calls getList, which shows the shimmer and asks
 * HistoryProccessViewModel. Its result event stops the shimmer and shows any failure, and then its
 * data fills the list or an empty notice. Tapping a row opens DetailActivity with that visit as
 * JSON. The click subscription lives from onViewCreated to onDestroyView, and the observers are
 * tied to the view's lifecycle.
 */
package com.lorvotia.rsudsaragih.view.fragments.order_proccess

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseFragment
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import com.lorvotia.rsudsaragih.view.activities.DetailActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.PilihAdapter
import com.lorvotia.rsudsaragih.view.activities.history.HistoryFinishActivity
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The order tab: the user's visits in process. A row opens its detail in info mode, where it can be
 * cancelled; the button opens the history of done and cancelled visits.
 */
class OrderProccessFragment : BaseFragment() {

    private val vm by viewModel<HistoryProccessViewModel>()
    /**
     * Each row is a two-line label: date · unit, over doctor · "Antrian" and the queue number,
     * with "-" for any missing field.
     */
    private val mAdapter = PilihAdapter<ListAppointmentItem> {
        "${it.tglAppointment ?: "-"} · ${it.namaUnit ?: "-"}\n${it.dokter ?: "-"} · Antrian ${it.noAntrian ?: "-"}"
    }
    /**
     * Held so that onDestroyView can drop the subscription; a new one is made with each view.
     */
    private var click: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_proccess, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerOrder)
        initRecycler(recycler)
        recycler.adapter = mAdapter
        click = mAdapter.clickEvent.subscribe {
            // The "info" extra is the string "true", not a boolean.
            startActivity(Intent(activity, DetailActivity::class.java)
                .putExtra("data", Gson().toJson(it)).putExtra("info", "true"))
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeOrder).setOnRefreshListener {
            // The swipe spinner stops at once; the shimmer shows loading instead.
            view.findViewById<SwipeRefreshLayout>(R.id.swipeOrder).isRefreshing = false
            getList()
        }
        view.findViewById<Button>(R.id.btnRefresh).setOnClickListener { getList() }
        view.findViewById<Button>(R.id.btnRiwayatPendaftaran).setOnClickListener { goto_(HistoryFinishActivity::class.java) }
        vmHandle(view)
    }

    /** Reloads on each return (a visit may have been cancelled); a cancel notice opens the history. */
    override fun onResume() {
        super.onResume()
        // A "pembatalan" notice opens the history. An "appointment" notice is cleared to KOSONG
        // and the list is shown.
        when (sessionPref.typeNotif()) {
            "pembatalan" -> goto_(HistoryFinishActivity::class.java)
            "appointment" -> sessionPref.typeNotif(sessionPref.KOSONG)
        }
        // onViewCreated does not load; the first load runs here, and every return reloads.
        getList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        click?.dispose()
    }

    private fun getList() {
        // Returns without loading when there is no view.
        val view = view ?: return
        view.findViewById<ShimmerFrameLayout>(R.id.shimmerOrder).startShimmer()
        view.findViewById<ShimmerFrameLayout>(R.id.shimmerOrder).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.linearKosong).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.recyclerOrder).visibility = View.GONE
        vm.getHistory()
    }

    private fun vmHandle(view: View) {
        vm.data.observe(viewLifecycleOwner) {
            mAdapter.setData(it)
            // The adapter is updated even when the list is empty, so old rows do not linger.
            view.findViewById<RecyclerView>(R.id.recyclerOrder).visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            if (it.isEmpty()) {
                view.findViewById<TextView>(R.id.textMessage).text = getString(R.string.dataTidakTersedia)
                view.findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_data_kosong)
                // Plain emptiness hides the refresh button; only a failure shows it.
                view.findViewById<Button>(R.id.btnRefresh).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
            }
        }
        vm.event.observe(viewLifecycleOwner) {
            // The loading event has no isSuccess, so it is skipped and the shimmer keeps going
            // until the result.
            if (it.isSuccess != null) {
                view.findViewById<ShimmerFrameLayout>(R.id.shimmerOrder).stopShimmer()
                view.findViewById<ShimmerFrameLayout>(R.id.shimmerOrder).visibility = View.GONE
                // On failure the server's message shows with the refresh button; on success the
                // data observer decides what to show.
                if (!it.isSuccess) {
                    view.findViewById<TextView>(R.id.textMessage).text = it.message
                    view.findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_bermasalah)
                    view.findViewById<Button>(R.id.btnRefresh).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
                }
            }
        }
    }
}

/*
 * Drives the app's home screen: a news list, a free-room count, the signed-in user's name, and
 * menu cards that open other activities or dialogs. getHomeInformasi starts a load by showing the
 * shimmer and hiding the list and empty panel. It then asks MbiViewModel for home info and APS
 * messages, and 1.5 s later asks NewsViewModel for home news. The observers set up in vmHandle
 * switch the views as results arrive. Cards that need a session check sessionPref; without one
 * they call loginDialog on the host, so the host must be MbiActivity.
 */
package com.lorvotia.rsudsaragih.view.fragments.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseFragment
import com.lorvotia.rsudsaragih.model.response.NewsItem
import com.lorvotia.rsudsaragih.model.response.home.Home
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentActivity
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentBPJSActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSActivity
import com.lorvotia.rsudsaragih.view.activities.aps.APSBayarActivity
import com.lorvotia.rsudsaragih.view.activities.jadwal_dokter.JadwalDokterActivity
import com.lorvotia.rsudsaragih.view.activities.kamar_kosong.KamarKosongActivity
import com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs.KunjunganBpjsActivity
import com.lorvotia.rsudsaragih.view.activities.live_antrian.LiveAntrianActivity
import com.lorvotia.rsudsaragih.view.activities.login.LoginActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiViewModel
import com.lorvotia.rsudsaragih.view.activities.news.DetailNewsFragment
import com.lorvotia.rsudsaragih.view.activities.news.NewsActivity
import com.lorvotia.rsudsaragih.view.activities.news.NewsAdapter
import com.lorvotia.rsudsaragih.view.activities.news.NewsViewModel
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapActivity
import com.lorvotia.rsudsaragih.view.fragments.sosmed.SosmedFragment

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.dialog_appointment.view.*
import kotlinx.android.synthetic.main.fragment_home.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment() {
    /**
     * Holds the subscription to the adapter's click stream; it is assigned in onViewCreated and
     * released in onDestroy.
     */
    private lateinit var click: Disposable
    /**
     * Created once per fragment instance, so the same adapter is reattached if the view is
     * recreated.
     */
    private val mAdapter = NewsAdapter("Home")
    /**
     * Koin-provided view model whose data and event streams fill the news list and report load
     * success or failure.
     */
    private val vm: NewsViewModel by viewModel()
    /**
     * Koin-provided view model that supplies home info, read in vmHandle for the kamarKosong
     * count.
     */
    private val vmI: MbiViewModel by viewModel()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        getHomeInformasi()

        btnMasukHome.setOnClickListener { goto_(LoginActivity::class.java) }

        btnInformasi.setOnClickListener { goto_(NewsActivity::class.java) }

        // Reuses the appointment dialog layout but relabels it: the first button opens
        // APSActivity, the second opens APSBayarActivity, and the third is hidden.
        cardPendaftaranAPS.setOnClickListener {
            if (sessionPref.isLogin()) {
                val builder = AlertDialog.Builder(requireActivity())
                val view = layoutInflater.inflate(R.layout.dialog_appointment, null)
                builder.setView(view)
                val dialog = builder.create()
                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                dialog.show()

                view.keteranganAppointment.visibility = View.VISIBLE
                view.btnToAppointmentUmum.text = "Pendaftaran APS"
                view.btnToAppointmentUmum.setOnClickListener { goto_(APSActivity::class.java); dialog.dismiss() }
                view.btnToAppointmentBPJS.text = "Riwayat Pembayaran"
                view.btnToAppointmentBPJS.setOnClickListener { goto_(APSBayarActivity::class.java); dialog.dismiss() }
                view.btnToKunjunganBpjs.visibility = View.GONE
            } else { (activity as MbiActivity).loginDialog() }
        }

        cardLiveAntrian.setOnClickListener { goto_(LiveAntrianActivity::class.java) }

        cardFasilitas.setOnClickListener { goto_(RawatInapActivity::class.java) }

        cardSosmed.setOnClickListener { SosmedFragment().show(childFragmentManager, "Sosmed") }

        cardKamarKosong.setOnClickListener { goto_(KamarKosongActivity::class.java) }

        cardJadwalDokter.setOnClickListener { goto_(JadwalDokterActivity::class.java) }

        // Shows the same dialog with its layout labels and an explanatory note. Each of the three
        // buttons opens its activity and then dismisses the dialog.
        cardKunjungan.setOnClickListener {
            if (sessionPref.isLogin()) {
                val builder = AlertDialog.Builder(requireActivity())
                val view = layoutInflater.inflate(R.layout.dialog_appointment, null)
                builder.setView(view)
                val dialog = builder.create()
                dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                dialog.show()

                view.keteranganAppointment.text = "* Silahkan pilih Menu \"Kunjungan BPJS\" jika Anda memiliki rujukan dari BPJS"
                view.btnToAppointmentUmum.setOnClickListener { goto_(AppointmentActivity::class.java); dialog.dismiss() }
                view.btnToAppointmentBPJS.setOnClickListener { goto_(AppointmentBPJSActivity::class.java); dialog.dismiss() }
                view.btnToKunjunganBpjs.setOnClickListener { goto_(KunjunganBpjsActivity::class.java); dialog.dismiss() }
            } else { (activity as MbiActivity).loginDialog() }
        }

        // Repeats the whole load, including the shimmer reset and all three view-model requests.
        btnRefresh.setOnClickListener { getHomeInformasi() }

        // Pull-to-refresh is only enabled while the content is scrolled to the top
        scrollHome.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int -> swipeHome.isEnabled = (scrollY == 0) }

        // The spinner is cleared at once because the shimmer started by getHomeInformasi acts as
        // the loading indicator instead.
        swipeHome.setOnRefreshListener { swipeHome.isRefreshing = false; getHomeInformasi() }

        vmHandle()
        initRecycler(recyclerHome)
        recyclerHome.adapter = mAdapter
        // Each news item tapped in the adapter opens a DetailNewsFragment dialog for that item in
        // the child fragment manager.
        click = mAdapter.clickEvent.subscribe { news: NewsItem ->
            val nFragment = DetailNewsFragment()
            nFragment.setData(news)
            nFragment.show(childFragmentManager, "said")
        }
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop delivering once the view is
     * destroyed and are registered again with the next view.
     */
    private fun vmHandle() {
        // A null list and an empty list both show the empty panel with the dataTidakTersedia text.
        // A non-empty list hides the panel and goes to the adapter. This observer does not stop
        // the shimmer; the event observer does.
        vm.data.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.isNotEmpty()) {
                    linearKosong.visibility = View.GONE
                    recyclerHome.visibility = View.VISIBLE
                    mAdapter.setData(it)
                } else {
                    recyclerHome.visibility = View.GONE
                    textMessage.text = getString(R.string.dataTidakTersedia)
                    linearKosong.visibility = View.VISIBLE
                }
            } else {
                recyclerHome.visibility = View.GONE
                textMessage.text = getString(R.string.dataTidakTersedia)
                linearKosong.visibility = View.VISIBLE
            }
        }

        // Only an event whose isSuccess is non-null ends the shimmer. A null isSuccess leaves the
        // loading state as it is.
        vm.event.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it.isSuccess != null) {
                    shimmerHome.stopShimmer()
                    shimmerHome.visibility = View.GONE
                    if (!it.isSuccess) {
                        linearKosong.visibility = View.VISIBLE
                        // A failure with a null message shows the panel with whatever text it
                        // already holds.
                        if (it.message != null) {
                            textMessage.text = it.message.toString()
                            // A message containing either phrase counts as "no news": it shows the
                            // empty-data image and fixed text, and hides refresh with INVISIBLE so
                            // its space is kept. Any other message is shown as received, with the
                            // error image and a visible refresh button.
                            if (it.message.contains("tidak ditemukan") || it.message.contains("were not found")) {
                                imageNoData.setImageResource(R.drawable.ic_data_kosong)
                                btnRefresh.visibility = View.INVISIBLE
                                textMessage.text = "Berita tidak ditemukan"
                            } else {
                                imageNoData.setImageResource(R.drawable.ic_bermasalah)
                                btnRefresh.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

        vmI.data.observe(viewLifecycleOwner) {
            if (it != null) {
                // Requires kamarKosong to be non-null. Only a positive count replaces the label,
                // so a value of 0 leaves the previous text in place.
                if (it.kamarKosong!! > 0) textKamarHome.text = getString(R.string.kamarHome, it.kamarKosong)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed in onDestroy rather than onDestroyView, matching the adapter's fragment-long
        // lifetime.
        click.dispose()
    }

    /**
     * The views are reset before the requests so stale results are hidden while loading.
     */
    private fun getHomeInformasi() {
        shimmerHome.startShimmer()
        shimmerHome.visibility = View.VISIBLE
        linearKosong.visibility = View.GONE
        recyclerHome.visibility = View.GONE
        vmI.homeInfo()
        vmI.messageAPS()
        // The news request runs 1500 ms later on the main looper. Each call posts its own delayed
        // request, so two refreshes within 1.5 s trigger getNewsHome twice.
        Handler(Looper.getMainLooper()).postDelayed({ vm.getNewsHome() }, 1500)
    }

    /**
     * Runs on every resume, so after returning from LoginActivity the header reflects the new
     * session. The stored session string is parsed from JSON into Login with Gson. The name is
     * shown and the login button hidden only when nama is not the empty string.
     */
    override fun onResume() {
        super.onResume()
        if (sessionPref.isLogin()) {
            val login = Gson().fromJson(sessionPref.session(), Login::class.java)
            if (login?.nama != "") {
                textUserHome.text = getString(R.string.usernameHome, login.nama)
                btnMasukHome.visibility = View.GONE
            }
        }
    }
}

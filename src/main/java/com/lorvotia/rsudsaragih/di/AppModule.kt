package com.lorvotia.rsudsaragih.di

import com.lorvotia.rsudsaragih.repository.APSRepository
import com.lorvotia.rsudsaragih.repository.AddUserRepository
import com.lorvotia.rsudsaragih.repository.AppVersionRepository
import com.lorvotia.rsudsaragih.repository.AppointmentRepository
import com.lorvotia.rsudsaragih.repository.FirebaseIDRepository
import com.lorvotia.rsudsaragih.repository.HistoryDoneRepository
import com.lorvotia.rsudsaragih.repository.HistoryProccessRepository
import com.lorvotia.rsudsaragih.repository.JadwalDokterRepository
import com.lorvotia.rsudsaragih.repository.KamarKosongRepository
import com.lorvotia.rsudsaragih.repository.KunjunganBpjsRepository
import com.lorvotia.rsudsaragih.repository.ListPenggunaRepository
import com.lorvotia.rsudsaragih.repository.LiveAntrianRepository
import com.lorvotia.rsudsaragih.repository.LoginRepository
import com.lorvotia.rsudsaragih.repository.MasterDataRepository
import com.lorvotia.rsudsaragih.repository.MbiRepository
import com.lorvotia.rsudsaragih.repository.NewsRepository
import com.lorvotia.rsudsaragih.repository.NotifikasiRepository
import com.lorvotia.rsudsaragih.repository.PasienLamaRepository
import com.lorvotia.rsudsaragih.repository.ProfileRepository
import com.lorvotia.rsudsaragih.repository.RawatInapRepository
import com.lorvotia.rsudsaragih.repository.RegisterRepository
import com.lorvotia.rsudsaragih.repository.ResetPassRepository
import com.lorvotia.rsudsaragih.repository.UpdatePassRepository
import com.lorvotia.rsudsaragih.view.activities.add_user.AddUserViewModel
import com.lorvotia.rsudsaragih.view.activities.appointment.AppointmentViewModel
import com.lorvotia.rsudsaragih.view.activities.aps.APSViewModel
import com.lorvotia.rsudsaragih.view.activities.change_pass.ChangePassViewModel
import com.lorvotia.rsudsaragih.view.activities.history.HistoryDoneViewModel
import com.lorvotia.rsudsaragih.view.activities.jadwal_dokter.JadwalDokterViewModel
import com.lorvotia.rsudsaragih.view.activities.kamar_kosong.KamarKosongViewModel
import com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs.KunjunganBpjsViewModel
import com.lorvotia.rsudsaragih.view.activities.live_antrian.LiveAntrianViewModel
import com.lorvotia.rsudsaragih.view.activities.login.LoginViewModel
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiViewModel
import com.lorvotia.rsudsaragih.view.activities.news.NewsViewModel
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapViewModel
import com.lorvotia.rsudsaragih.view.fragments.order_proccess.HistoryProccessViewModel
import com.lorvotia.rsudsaragih.view.fragments.pasien_lama.PasienLamaViewModel
import com.lorvotia.rsudsaragih.view.fragments.profile.ProfileViewModel
import com.lorvotia.rsudsaragih.view.fragments.register.RegisterViewModel
import com.lorvotia.rsudsaragih.view.fragments.reset_pass.ResetPassViewModel
import com.lorvotia.rsudsaragih.view.view_model.AppVersionViewModel
import com.lorvotia.rsudsaragih.view.view_model.FirebaseIDViewModel
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import com.lorvotia.rsudsaragih.view.view_model.MasterDataViewModel
import com.lorvotia.rsudsaragih.view.view_model.NotifikasiViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Declaration order inside this module does not matter. Each get() is resolved only when its
 * factory runs, so the view models can be declared above the repositories they need. The
 * dataSource binding comes from no declaration here, so another module must be loaded alongside
 * this one to supply it.
 */
internal val appModule = module {

    // Each viewModel block is a factory that Koin calls through the owner's ViewModelStore. One
    // instance is kept per activity or fragment and survives configuration changes, while the
    // repository it receives is the shared singleton below.
    viewModel {
        LoginViewModel(loginRepository = get())
    }

    viewModel {
        ProfileViewModel(
            profileRepository = get()
        )
    }

    viewModel {
        PasienLamaViewModel(
            pasienLamaRepository = get()
        )
    }

    viewModel {
        RegisterViewModel(
            registerRepository = get()
        )
    }

    viewModel {
        HistoryDoneViewModel(
            historyDoneRepository = get()
        )
    }

    viewModel {
        HistoryProccessViewModel(
            historyProccessRepository = get()
        )
    }

    viewModel {
        AppointmentViewModel(
            appointmentRepository = get()
        )
    }

    viewModel {
        JadwalDokterViewModel(
            jadwalDokterRepository = get()
        )
    }

    viewModel {
        LiveAntrianViewModel(
            liveAntrianRepository = get()
        )
    }

    viewModel {
        RawatInapViewModel(
            rawatInapRepository = get()
        )
    }

    viewModel {
        NewsViewModel(
            newsRepository = get()
        )
    }

    viewModel {
        MbiViewModel(
            mbiRepository = get()
        )
    }

    // get() resolves by the constructor parameter's type, not its name, so this view model
    // receives the UpdatePassRepository singleton. Renaming either side does not change the
    // binding.
    viewModel {
        ChangePassViewModel(
            updatePassRepository = get()
        )
    }

    viewModel {
        ResetPassViewModel(
            resetPassRepository = get()
        )
    }

    viewModel {
        ListPenggunaViewModel(
            listPenggunaRepository = get()
        )
    }

    viewModel {
        AddUserViewModel(
            addUserRepository = get()
        )
    }

    viewModel {
        KamarKosongViewModel(
            kamarKosongRepository = get()
        )
    }

    viewModel {
        FirebaseIDViewModel(
            firebaseIDRepository = get()
        )
    }

    viewModel {
        MasterDataViewModel(
            masterDataRepository = get()
        )
    }

    viewModel {
        AppVersionViewModel(
            appVersionRepository = get()
        )
    }

    viewModel {
        KunjunganBpjsViewModel(
            kunjunganBpjsRepository = get()
        )
    }

    viewModel {
        APSViewModel(
            apsRepository = get()
        )
    }

    viewModel {
        NotifikasiViewModel(
            notifikasiRepository = get()
        )
    }


    // createdAtStart makes Koin build this singleton when the module is loaded, not on first
    // request. Its dataSource must therefore be resolvable at startup, and a missing binding fails
    // the app at launch rather than when a screen first opens. The same holds for every single
    // below.
    single(createdAtStart = true) { LoginRepository(dataSource = get()) }
    single(createdAtStart = true) { ProfileRepository(dataSource = get()) }
    single(createdAtStart = true) { RegisterRepository(dataSource = get()) }
    single(createdAtStart = true) { HistoryDoneRepository(dataSource = get()) }
    single(createdAtStart = true) { HistoryProccessRepository(dataSource = get()) }
    single(createdAtStart = true) { AppointmentRepository(dataSource = get()) }
    single(createdAtStart = true) { PasienLamaRepository(dataSource = get()) }
    single(createdAtStart = true) { JadwalDokterRepository(dataSource = get()) }
    single(createdAtStart = true) { LiveAntrianRepository(dataSource = get()) }
    single(createdAtStart = true) { RawatInapRepository(dataSource = get()) }
    single(createdAtStart = true) { NewsRepository(dataSource = get()) }
    single(createdAtStart = true) { MbiRepository(dataSource = get()) }
    single(createdAtStart = true) { UpdatePassRepository(dataSource = get()) }
    single(createdAtStart = true) { ResetPassRepository(dataSource = get()) }
    single(createdAtStart = true) { ListPenggunaRepository(dataSource = get()) }
    single(createdAtStart = true) { FirebaseIDRepository(dataSource = get()) }
    single(createdAtStart = true) { AddUserRepository(dataSource = get()) }
    single(createdAtStart = true) { KamarKosongRepository(dataSource = get()) }
    single(createdAtStart = true) { MasterDataRepository(dataSource = get()) }
    single(createdAtStart = true) { AppVersionRepository(dataSource = get()) }
    single(createdAtStart = true) { KunjunganBpjsRepository(dataSource = get()) }
    single(createdAtStart = true) { APSRepository(dataSource = get()) }
    // Every repository is declared once as a single, so all view models that ask for the same type
    // share one instance for the life of the Koin container. A second declaration of the same type
    // would need an explicit qualifier to be told apart.
    single(createdAtStart = true) { NotifikasiRepository(dataSource = get()) }

}

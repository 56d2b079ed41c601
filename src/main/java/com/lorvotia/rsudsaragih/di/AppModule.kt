/*
 * Wires the app's screen view models and data repositories into a Koin dependency graph. Each view
 * model is built by a viewModel factory whose constructor arguments are filled by get(), which
 * looks up a definition by the parameter's declared type. Repositories are registered as
 * singletons bound to their interface, so every view model that asks for the same repository
 * interface shares one instance. Repositories are created eagerly when Koin starts, so their own
 * dependencies must be resolvable at startup. View model dependencies are resolved only when a
 * screen first requests that view model.
 */
package com.lorvotia.rsudsaragih.di

import com.lorvotia.rsudsaragih.repository.*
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
 * Marked internal so only code in the same Kotlin module can load it, typically by passing it to
 * the Koin start call; nothing here is instantiated until that happens.
 */
internal val appModule = module {

    // Each viewModel block is a factory tied to Android's ViewModel lifecycle. Koin runs the
    // lambda when a screen asks for that view model and its owner's ViewModelStore has no instance
    // yet, so the instance survives configuration changes but is rebuilt for a new owner.
    viewModel {
        // Named arguments make each get() resolve by that parameter's type. sessionPref needs a
        // definition of its type in a module loaded with this one; otherwise creating the view
        // model throws when the login screen requests it, not at startup.
        LoginViewModel(repository = get(), sessionPref = get())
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
            repository = get()
        )
    }

    viewModel {
        HistoryDoneViewModel(
            repository = get()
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
            repository = get()
        )
    }

    viewModel {
        RawatInapViewModel(
            repository = get()
        )
    }

    viewModel {
        NewsViewModel(
            repository = get()
        )
    }

    viewModel {
        // Resolves the same sessionPref type as the login view model, so both receive whatever
        // instance the definition for that type supplies.
        MbiViewModel(
            repository = get(), sessionPref = get()
        )
    }

    viewModel {
        ChangePassViewModel(
            repository = get()
        )
    }

    viewModel {
        ResetPassViewModel(
            repository = get()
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
            repository = get()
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
            repository = get()
        )
    }

    viewModel {
        APSViewModel(
            apsRepository = get()
        )
    }

    viewModel {
        NotifikasiViewModel(
            repository = get()
        )
    }


    // createdAtStart = true makes Koin build each of these singletons while starting instead of on
    // first use, so a missing or failing dependency shows up as a startup failure. The generic
    // type argument is the key that get() matches, so view models must declare the interface type,
    // not the Impl class. The login repository is the only one constructed with no argument.
    single<LoginRepository>(createdAtStart = true) { LoginRepositoryImpl() }
    // Every other repository receives one argument via get(), resolved by the type its Impl
    // constructor declares; that definition must exist when Koin starts.
    single<ProfileRepository>(createdAtStart = true) { ProfileRepositoryImpl(get()) }
    single<RegisterRepository>(createdAtStart = true) { RegisterRepositoryImpl(get()) }
    single<HistoryDoneRepository>(createdAtStart = true) { HistoryDoneRepositoryImpl(get()) }
    single<HistoryProccessRepository>(createdAtStart = true) { HistoryProccessRepositoryImpl(get()) }
    single<AppointmentRepository>(createdAtStart = true) { AppointmentRepositoryImpl(get()) }
    single<PasienLamaRepository>(createdAtStart = true) { PasienLamaRepositoryImpl(get()) }
    single<JadwalDokterRepository>(createdAtStart = true) { JadwalDokterRepositoryImpl(get()) }
    single<LiveAntrianRepository>(createdAtStart = true) { LiveAntrianRepositoryImpl(get()) }
    single<RawatInapRepository>(createdAtStart = true) { RawatInapRepositoryImpl(get()) }
    single<NewsRepository>(createdAtStart = true) { NewsRepositoryImpl(get()) }
    single<MbiRepository>(createdAtStart = true) { MbiRepositoryImpl(get()) }
    single<UpdatePassRepository>(createdAtStart = true) { UpdatePassRepositoryImpl(get()) }
    single<ResetPassRepository>(createdAtStart = true) { ResetPassRepositoryImpl(get()) }
    single<ListPenggunaRepository>(createdAtStart = true) { ListPenggunaRepositoryImpl(get()) }
    single<FirebaseIDRepository>(createdAtStart = true) { FirebaseIDRepositoryImpl(get()) }
    single<AddUserRepository>(createdAtStart = true) { AddUserRepositoryImpl(get()) }
    single<KamarKosongRepository>(createdAtStart = true) { KamarKosongRepositoryImpl(get()) }
    single<MasterDataRepository>(createdAtStart = true) { MasterDataRepositoryImpl(get()) }
    single<AppVersionRepository>(createdAtStart = true) { AppVersionRepositoryImpl(get()) }
    single<KunjunganBpjsRepository>(createdAtStart = true) { KunjunganBpjsRepositoryImpl(get()) }
    single<APSRepository>(createdAtStart = true) { APSRepositoryImpl(get()) }
    // To add a repository, bind its interface here and declare a parameter of that interface type
    // in the view model's constructor; get() then supplies this single shared instance.
    single<NotifikasiRepository>(createdAtStart = true) { NotifikasiRepositoryImpl(get()) }

}

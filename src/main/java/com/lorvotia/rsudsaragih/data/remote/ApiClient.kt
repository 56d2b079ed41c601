/*
 * Declares the hospital server's Retrofit interface, the shared reply envelope, and the factory
 * that builds a client. createApiClient gives OkHttp 15-second timeouts and an interceptor that
 * calls the token lambda on every request, so one long-lived client always sends the session's
 * current token. Gson parses each body and the RxJava2 adapter turns each call into an Observable
 * that emits the whole Response. An HTTP error code therefore arrives as a normal emission, and
 * only a transport failure reaches onError.
 */
package com.lorvotia.rsudsaragih.data.remote

import com.google.gson.annotations.SerializedName
import com.lorvotia.rsudsaragih.BuildConfig
import com.lorvotia.rsudsaragih.model.response.login.ResponseLogin
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import java.util.concurrent.TimeUnit

/** The hospital server's address; image and QR links are built on it too. */
val base = BuildConfig.BASE_URL

/** The server's reply: a status, its message and the data asked for. */
data class ApiResponse<T>(
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: T? = null
)

/**
 * The hospital server's endpoints: each is POST api/<name> with form fields (multipart for files),
 * or GET api/<name> when it sends nothing.
 */
interface ApiClient {
    // --- start, main screen, home, notifications ---
    @FormUrlEncoded
    @POST("api/pengguna")
    fun pengguna(@Field("ID") id: String): Observable<Response<com.lorvotia.rsudsaragih.model.response.user.ResponseUser>>

    /**
     * Parses straight into ResponseHome rather than the ApiResponse envelope; callers check
     * isSuccessful and the body themselves.
     */
    @GET("api/homeInfo")
    fun homeInfo(): Observable<Response<com.lorvotia.rsudsaragih.model.response.home.ResponseHome>>

    /**
     * data is typed Any, so Gson builds whatever shape arrives: maps for objects, lists for
     * arrays, Double for numbers.
     */
    @GET("api/messageAPS")
    fun messageAPS(): Observable<Response<ApiResponse<Any>>>

    /**
     * The data is one AppVersion object, not a list.
     */
    @GET("api/appVersion")
    fun appVersion(): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.model.response.AppVersion>>>

    /**
     * Each map entry becomes one URL-encoded form field named by its key.
     */
    @FormUrlEncoded
    @POST("api/firebaseID")
    fun firebaseID(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.model.response.DataItemFirebase>>>

    // --- login, registration, passwords ---
    @FormUrlEncoded
    @POST("api/login")
    fun login(@FieldMap param: HashMap<String, String>): Observable<Response<ResponseLogin>>

    /**
     * The data is a list of PasienItem; it may be empty or hold several matches.
     */
    @FormUrlEncoded
    @POST("api/pasienLama")
    fun pasienLama(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.pasien.PasienItem>>>>

    /**
     * register and registerPasienBaru both take the login screen's Password type as their data.
     */
    @FormUrlEncoded
    @POST("api/register")
    fun register(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.view.activities.login.Password>>>

    @FormUrlEncoded
    @POST("api/registerPasienBaru")
    fun registerPasienBaru(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.view.activities.login.Password>>>

    /**
     * Answers with ResponseUser, whose data is a list of Login records, unlike updatePassword's
     * untyped envelope.
     */
    @FormUrlEncoded
    @POST("api/resetPassword")
    fun resetPassword(@FieldMap param: HashMap<String, String>): Observable<Response<com.lorvotia.rsudsaragih.model.response.user.ResponseUser>>

    /**
     * data is Any; only status and message carry a typed outcome.
     */
    @FormUrlEncoded
    @POST("api/updatePassword")
    fun updatePassword(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    // --- news, facilities, beds, live queue, doctor schedule ---
    @GET("api/news")
    fun news(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.NewsItem>>>>

    /**
     * Same item type and envelope as news; the two differ only in path.
     */
    @GET("api/newsHome")
    fun newsHome(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.NewsItem>>>>

    @GET("api/fasilitas")
    fun fasilitas(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas>>>>

    @GET("api/kamarKosong")
    fun kamarKosong(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemKamarKosong>>>>

    /**
     * GET with no parameters; which queue rows come back is decided on the server side, for
     * example by the token header.
     */
    @GET("api/notifantrian")
    fun notifantrian(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.AntrianItem>>>>

    @GET("api/liveantrian2")
    fun liveantrian2(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.LiveAntrian2>>>>

    @GET("api/jadwalDokter")
    fun jadwalDokter(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter>>>>


    // --- visits, order tab, history, detail ---
    @GET("api/unit")
    fun unit(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.unit.UnitItem>>>>

    /** id_unit, tanggal ("dd-MMM-yyyy"), optional pasien_bpjs "Y"/"N". */
    @FormUrlEncoded
    @POST("api/dokterUnit")
    fun dokterUnit(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemDokter>>>>

    @GET("api/asuransi")
    fun asuransi(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemAsuransi>>>>

    /**
     * Every appointment field travels as one form entry; a key left out of the map is simply not
     * sent.
     */
    @FormUrlEncoded
    @POST("api/simpanAppointment")
    fun simpanAppointment(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    @FormUrlEncoded
    @POST("api/batalAppointment")
    fun batalAppointment(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    /** The session user's visits in process / done or cancelled. */
    @GET("api/historyProccess")
    fun historyProccess(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem>>>>

    /**
     * Same item type and envelope as historyProccess.
     */
    @GET("api/historyDone")
    fun historyDone(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem>>>>

    /** id: a user of the account; the answer lists the account's users. */
    @FormUrlEncoded
    @POST("api/listPengguna")
    fun listPengguna(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.login.Login>>>>

    /**
     * data is a single String here rather than a list.
     */
    @GET("api/notifikasiAppointment")
    fun notifikasiAppointment(): Observable<Response<ApiResponse<String>>>

    @GET("api/notifikasiKlinikAnak")
    fun notifikasiKlinikAnak(): Observable<Response<ApiResponse<String>>>

    /**
     * Sends two named fields and parses into its own reply type, whose status, message and data
     * keys match the envelope but whose data is a list of banners.
     */
    @FormUrlEncoded
    @POST("api/notifikasiBannerPoliSyaraf")
    fun notifikasiBannerPoliSyaraf(@Field("nama_pasien") namaPasien: String, @Field("no_rm") nomorRm: String): Observable<Response<com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf>>

    // --- APS ---
    @GET("api/tarifAps")
    fun tarifAps(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.aps.DataAPS>>>>

    /**
     * The admin fee comes back as one APSSendItem for the given doctor.
     */
    @FormUrlEncoded
    @POST("api/biayaAdminAps")
    fun biayaAdminAps(@Field("id_dokter") idDokter: String): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.model.response.aps.APSSendItem>>>

    @FormUrlEncoded
    @POST("api/genose")
    fun genose(@Field("no_rm") noRM: String, @Field("flag") flag: String): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.aps.DataGenose>>>>

    /** data: the AppointmentAPS as JSON. */
    @FormUrlEncoded
    @POST("api/simpanAps")
    fun simpanAps(@Field("data") data: String): Observable<Response<ApiResponse<Any>>>

    /**
     * Each PartMap entry becomes a part named by its key, with values built through
     * createRequestBody; foto is a ready Part that carries its own name and file name.
     */
    @Multipart
    @POST("api/uploadBuktiAps")
    fun uploadBuktiAps(@PartMap param: HashMap<String, RequestBody>, @Part foto: okhttp3.MultipartBody.Part): Observable<Response<ApiResponse<Any>>>

    @FormUrlEncoded
    @POST("api/verifGenose")
    fun verifGenose(@Field("id_visit") idVisit: String): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.model.response.aps.DataGenose>>>

    // --- profile and users ---
    @GET("api/pekerjaan")
    fun pekerjaan(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan?>>>>

    /**
     * The list's elements are nullable, so a JSON null inside the array becomes a null item rather
     * than a parse failure.
     */
    @GET("api/pendidikan")
    fun pendidikan(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemPendidikan?>>>>

    @GET("api/sukuras")
    fun sukuras(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemSukuRas?>>>>

    /**
     * Reuses DataItemPekerjaan, whose upper-case NAMA and ID keys fit this list too.
     */
    @GET("api/agama")
    fun agama(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan?>>>>

    @GET("api/provinsi")
    fun provinsi(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemProvinsi?>>>>

    /**
     * Overloaded with the GET below: this one POSTs a nama field, and Kotlin picks the overload by
     * argument count.
     */
    @FormUrlEncoded
    @POST("api/kelurahan")
    fun kelurahan(@Field("nama") nama: String): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemKelurahan?>>>>

    @GET("api/kelurahan")
    fun kelurahan(): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.DataItemKelurahan?>>>>

    @FormUrlEncoded
    @POST("api/updateProfile")
    fun updateProfile(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    /**
     * The map's entries are sent as form fields; the token header still goes out through the
     * interceptor.
     */
    @FormUrlEncoded
    @POST("api/logout")
    fun logout(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    @FormUrlEncoded
    @POST("api/hapusPengguna")
    fun hapusPengguna(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    /**
     * The data is one bpjs2.Data object wrapping the member.
     */
    @FormUrlEncoded
    @POST("api/cekBpjs")
    fun cekBpjs(@Field("no_bpjs") noBpjs: String): Observable<Response<ApiResponse<com.lorvotia.rsudsaragih.model.response.bpjs2.Data>>>

    @FormUrlEncoded
    @POST("api/tambahPengguna")
    fun tambahPengguna(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    @FormUrlEncoded
    @POST("api/tambahPasienBaru")
    fun tambahPasienBaru(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>

    // --- Kunjungan BPJS ---
    @FormUrlEncoded
    @POST("api/cariRujukanBpjs")
    fun cariRujukanBpjs(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<List<com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataBpjs>>>>

    @FormUrlEncoded
    @POST("api/kunjunganBpjs")
    fun kunjunganBpjs(@FieldMap param: HashMap<String, String>): Observable<Response<ApiResponse<Any>>>
}

/**
 * Builds a text/plain body, encoded as UTF-8 by OkHttp's String overload, for the PartMap values
 * of uploadBuktiAps.
 */
fun String.createRequestBody(): RequestBody = toRequestBody("text/plain".toMediaType())

/** A client; token gives the session's token sent as the "token" header, when there is one. */
fun createApiClient(token: () -> String? = { null }): ApiClient {
    // Each of connect, read and write may take up to 15 seconds; exceeding any one fails the call
    // with an IOException, which the Observable delivers to onError.
    val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // token() runs on every request and its result is trimmed, so " abc " is sent as abc;
            // a null result adds no header.
            token()?.trim()?.let { request.header("token", it) }
            // Sends the rebuilt request, with or without the header, down the rest of the chain.
            chain.proceed(request.build())
        }
        .build()
    // Retrofit requires base to end with "/", or build() throws IllegalArgumentException; relative
    // paths such as api/login are resolved against it.
    return Retrofit.Builder()
        .baseUrl(base)
        .client(http)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiClient::class.java)
}

/** The client that logs in: it has no session yet. */
fun apiTokenLogin(): ApiClient = createApiClient()

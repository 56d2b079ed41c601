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
    // --- A: start, main screen, home, notifications ---

    // --- B: login, registration, passwords ---
    @FormUrlEncoded
    @POST("api/login")
    fun login(@FieldMap param: HashMap<String, String>): Observable<Response<ResponseLogin>>

    // --- C: news, facilities, beds, live queue, doctor schedule ---

    // --- D: visits, order tab, history, detail ---

    // --- E: APS ---

    // --- F: profile and users ---

    // --- G: Kunjungan BPJS ---
}

fun String.createRequestBody(): RequestBody = toRequestBody("text/plain".toMediaType())

/** A client; token gives the session's token sent as the "token" header, when there is one. */
fun createApiClient(token: () -> String? = { null }): ApiClient {
    val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token()?.trim()?.let { request.header("token", it) }
            chain.proceed(request.build())
        }
        .build()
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

/*
 * Declares the panel's HTTP endpoints for Retrofit and builds the client. Every call is a suspend
 * function returning Retrofit's Response, so an HTTP error status comes back as a Response with no
 * parsed body rather than as an exception, and callers check it before unwrapping ApiResponse.
 * Paths carry no leading slash, so they resolve beneath the base URL's own path.
 */
package unnamed

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The panel's HTTP API; the login token goes in the Authorization header. */
interface ApiService {
    @POST("api/v1/passport/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<V2BoardRepository.LoginResult>>

    @POST("api/v1/passport/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<V2BoardRepository.LoginResult>>

    @GET("api/v1/user/logout")
    suspend fun logout(@Header("Authorization") token: String): Response<ApiResponse<Boolean>>

    @GET("api/v1/user/info")
    suspend fun getUserInfo(@Header("Authorization") token: String): Response<ApiResponse<UserInfo>>

    @GET("api/v1/user/getSubscribe")
    suspend fun getSubscribe(@Header("Authorization") authorization: String): Response<ApiResponse<Subscribe>>

    @GET("api/v1/user/notice/fetch")
    suspend fun fetchNotices(@Header("Authorization") authorization: String): Response<ApiResponse<List<Notice>>>

    @GET("api/v1/user/ticket/fetch")
    suspend fun fetchTickets(@Header("Authorization") authorization: String): Response<ApiResponse<List<Ticket>>>

    /**
     * Same path as fetchTickets; the id query parameter is added and the answer is declared to
     * parse as a single Ticket instead of a list.
     */
    @GET("api/v1/user/ticket/fetch")
    suspend fun fetchTicket(@Header("Authorization") authorization: String, @Query("id") ticketId: Long): Response<ApiResponse<Ticket>>

    @POST("api/v1/user/ticket/save")
    suspend fun createTicket(@Header("Authorization") authorization: String, @Body request: CreateTicketRequest): Response<ApiResponse<Boolean>>

    @POST("api/v1/user/ticket/reply")
    suspend fun replyTicket(@Header("Authorization") authorization: String, @Body request: ReplyTicketRequest): Response<ApiResponse<Boolean>>

    @POST("api/v1/user/ticket/close")
    suspend fun closeTicket(@Header("Authorization") authorization: String, @Body request: CloseTicketRequest): Response<ApiResponse<Boolean>>

    @GET("api/v1/user/plan/fetch")
    suspend fun fetchPlans(@Header("Authorization") authorization: String): Response<ApiResponse<List<Plan>>>

    companion object {
        // Reads the base URL each time it is called, so a service built before the stored URL
        // changes keeps the old one. Trimming every trailing slash and adding one gives Retrofit
        // the single trailing slash it requires, so a base ending in two slashes ends in one.
        fun create(): ApiService = Retrofit.Builder()
            .baseUrl(ApiUrls.defaultUrl().trimEnd('/') + "/")
            // A suspend call resumes on its caller's dispatcher, so the answer need not pass through the main thread.
            .callbackExecutor { it.run() }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

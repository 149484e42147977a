/*
 * Wraps a V2Board panel's HTTP API for the app and turns each request into a Result instead of
 * letting exceptions escape. The panel requests read the session token from ProxyPreferences and
 * run on the IO dispatcher. An empty token fails them at once, so a login must come first.
 * handleAuthResponse stores that session in ProxyPreferences, and getSubscribe writes the
 * subscription URL, expiry and traffic there; hasValidSubscription and fetchNodesFromSubscribe
 * later read those values back. The plan list is cached as JSON in the settings for an hour, and a
 * stale copy is served when the network fails. Node sync downloads the subscription body, parses
 * it as JSON or as Base64 or plain Clash/V2Ray text, tags the nodes and hands them on for saving.
 */
package unnamed

import android.util.Base64
import android.util.Log
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.talvinor.android.v2board.V2BoardApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * V2Board 仓库层
 * 封装网络请求和数据处理逻辑
 */
object V2BoardRepository {

    /**
     * Built on first access and then reused by every request in this object.
     */
    internal val api: ApiService by lazy {
        ApiService.create()
    }

    /** How long the plan list cache is served without asking the panel. */
    private const val PLAN_CACHE_TTL_MS = 60 * 60 * 1000L

    /** A login or registration answer; authData is what the Authorization header carries. */
    data class LoginResult(val token: String = "", @SerializedName("auth_data") val authData: String = "")

    /** The account as getUserInfo last read it; cleared by clearCache. */
    var cachedUserInfo: CachedUserInfo? = null
        /**
         * Only this object replaces it: getUserInfo on success, and clearCache.
         */
        private set

    /**
     * Reads only the stored settings, with no network call, so it reflects whatever getSubscribe
     * last wrote.
     */
    val isSessionValid: Boolean get() = hasValidSubscription()

    suspend fun login(email: String, password: String) = loginCoroutine(email, password)

    suspend fun register(email: String, password: String, inviteCode: String?) = registerAction(email, password, inviteCode, null)

    /**
     * Only a successful answer updates the cache, with the expiry formatted by formatPanelTime; a
     * failure leaves the previous cached account in place.
     */
    suspend fun getUserInfo(): Result<UserInfo> = getUserInfoCoroutine().onSuccess {
        cachedUserInfo = CachedUserInfo(it.email, it.usedTraffic, it.totalTraffic, formatPanelTime(it.expireTime))
    }

    suspend fun logout() = logoutCoroutine()

    suspend fun createTicket(subject: String, message: String, level: Int) = createTicketAction(subject, message, level)

    suspend fun replyTicket(ticketId: Long, message: String) = replyTicketAction(ticketId, message)

    suspend fun closeTicket(ticketId: Long) = closeTicketAction(ticketId)

    suspend fun hasUnreadNotices() = hasUnreadNoticesCoroutine()

    /** Replaces the V2Board profiles with the subscription's nodes; gives the number saved. */
    suspend fun syncNodes(): Result<Int> = fetchNodesFromSubscribe().fold({ saveNodesAction(it) }, { Result.failure(it) })

    /**
     * Clears only the in-memory copy; the token, login flag and traffic numbers in
     * ProxyPreferences stay as they are.
     */
    fun clearCache() {
        cachedUserInfo = null
    }

    /** Logged in, with traffic left and not expired (an expiry of 0 is none). */
    fun hasValidSubscription(): Boolean {
        // Expiry is stored in seconds and compared with the clock converted from milliseconds. For
        // example, totalTraffic 100 with usedTraffic 100 is false however far off the expiry is.
        // An expiry of 1000 with the clock at 2,000,000 ms, which is 2000 s, is also false,
        // because the subscription has expired.
        val prefs = ProxyPreferences.instance
        return prefs.isLoggedIn && prefs.totalTraffic > prefs.usedTraffic &&
            (prefs.expireTime == 0L || prefs.expireTime > System.currentTimeMillis() / 1000)
    }

    /** Marks the notices shown as read: hasUnreadNotices compares against the newest id. */
    fun saveLatestNoticeTime(notices: List<Notice>) {
        // Uses the largest id, so the order of the list doesn't matter; an empty list gives null
        // and leaves the stored id unchanged.
        notices.maxOfOrNull { it.id }?.let { ProxyPreferences.instance.lastReadNoticeId = it }
    }

    /** On a good answer stores the session in the settings; else fails with the panel's message. */
    internal fun handleAuthResponse(response: Response<ApiResponse<LoginResult>>, email: String): Result<LoginResult> {
        // A successful HTTP status with no data in the body is treated as a failure too.
        val result = response.body()?.data
        if (!response.isSuccessful || result == null) {
            // Error text is taken from the panel's JSON error body if it parses, then from the
            // body's message, then falls back to the status code. runCatching swallows a parse
            // failure, and reading errorBody consumes it.
            val error = runCatching { Gson().fromJson(response.errorBody()?.string(), ApiResponse::class.java)?.message }.getOrNull()
            // The failure is thrown as V2BoardApiException, not returned as a failed Result, so
            // the caller has to catch it.
            throw V2BoardApiException(error ?: response.body()?.message ?: "HTTP ${response.code()}")
        }
        // The authData field, not token, is stored; it is what later requests pass as their
        // authorization argument.
        ProxyPreferences.instance.token = result.authData
        ProxyPreferences.instance.email = email
        ProxyPreferences.instance.isLoggedIn = true
        return Result.success(result)
    }

    /**
     * 获取通知列表
     */
    suspend fun getNotices(): Result<List<Notice>> {
        // The return@withContext exits below leave the whole IO block with a failure, not just the
        // try.
        return withContext(Dispatchers.IO) {
            try {
                val token = ProxyPreferences.instance.token
                // With no stored token the call fails without touching the network.
                if (token.isEmpty()) {
                    return@withContext Result.failure(Exception("未登录"))
                }

                val response = api.fetchNotices(authorization = token)

                if (response.isSuccessful) {
                    val noticeList = response.body()?.data
                    if (noticeList != null) {
                        // 过滤掉不启用的通知
                        val visibleNotices = noticeList.filter { it.isVisible() }
                        Result.success(visibleNotices)
                    } else {
                        // A successful response with no data counts as "no notices", not as an
                        // error.
                        Result.success(emptyList())
                    }
                } else {
                    // The failure below is returned with the code and message whatever
                    // handleHttpStatus does with the code.
                    handleHttpStatus(response.code())
                    Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
                }
            } catch (e: Exception) {
                // Any exception, network or parsing, is logged and returned as a failure rather
                // than thrown to the caller.
                Log.e("V2BoardRepository", "Get notices failed", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 获取工单列表
     */
    suspend fun getTickets(): Result<List<Ticket>> {
        return withContext(Dispatchers.IO) {
            try {
                val token = ProxyPreferences.instance.token
                if (token.isEmpty()) {
                    return@withContext Result.failure(Exception("未登录"))
                }

                val response = api.fetchTickets(authorization = token)

                if (response.isSuccessful) {
                    val ticketList = response.body()?.data
                    if (ticketList != null) {
                        // As with notices, missing data on a successful response yields an empty
                        // list.
                        Result.success(ticketList)
                    } else {
                        Result.success(emptyList())
                    }
                } else {
                    handleHttpStatus(response.code())
                    Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
                }
            } catch (e: Exception) {
                Log.e("V2BoardRepository", "Get tickets failed", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 获取工单详情
     */
    suspend fun getTicketDetail(ticketId: Long): Result<Ticket> {
        return withContext(Dispatchers.IO) {
            try {
                val token = ProxyPreferences.instance.token
                if (token.isEmpty()) {
                    return@withContext Result.failure(Exception("未登录"))
                }

                val response = api.fetchTicket(authorization = token, ticketId = ticketId)

                if (response.isSuccessful) {
                    val ticket = response.body()?.data
                    // Unlike the list calls, a missing ticket is a failure, carrying the panel's
                    // own message when there is one.
                    if (ticket != null) {
                        Result.success(ticket)
                    } else {
                        val errorMsg = response.body()?.message ?: "获取工单详情失败"
                        Result.failure(Exception(errorMsg))
                    }
                } else {
                    handleHttpStatus(response.code())
                    Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
                }
            } catch (e: Exception) {
                Log.e("V2BoardRepository", "Get ticket detail failed", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 获取订阅信息
     */
    suspend fun getSubscribe(): Result<Subscribe> {
        return withContext(Dispatchers.IO) {
            try {
                val token = ProxyPreferences.instance.token
                if (token.isEmpty()) {
                    return@withContext Result.failure(Exception("Not logged in"))
                }

                val response = api.getSubscribe(authorization = token)

                if (response.isSuccessful) {
                    val subscribe = response.body()?.data
                    if (subscribe != null) {
                        // 保存订阅信息到 DataStore
                        subscribe.subscribeUrl?.let { 
                            ProxyPreferences.instance.subscribeUrl = it 
                        }
                        // A missing expiry is stored as 0, which hasValidSubscription treats as
                        // never expiring.
                        ProxyPreferences.instance.expireTime = subscribe.expireTime ?: 0L
                        ProxyPreferences.instance.totalTraffic = subscribe.transferEnable
                        // Used traffic is upload plus download: with upload 3, download 4 and
                        // transferEnable 10, the stored used value is 7 and there is still traffic
                        // left.
                        ProxyPreferences.instance.usedTraffic = subscribe.upload + subscribe.download

                        android.util.Log.d("V2BoardRepository", 
                            "getSubscribe: updated DataStore - expireTime=${subscribe.expireTime}, " +
                            "totalTraffic=${subscribe.transferEnable}, " +
                            "usedTraffic=${subscribe.upload + subscribe.download}")
                        Result.success(subscribe)
                    } else {
                        val errorMsg = response.body()?.message ?: "Unknown error"
                        Result.failure(Exception(errorMsg))
                    }
                } else {
                    handleHttpStatus(response.code())
                    Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
                }
            } catch (e: Exception) {
                Log.e("V2BoardRepository", "Get subscribe failed", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 获取套餐列表
     * @param forceRefresh 是否强制刷新（忽略缓存）
     */
    suspend fun getPlanList(forceRefresh: Boolean = false): Result<List<Plan>> {
        return withContext(Dispatchers.IO) {
            try {
                val token = ProxyPreferences.instance.token
                if (token.isEmpty()) {
                    // This check sits before the cache lookup and returns directly, so without a
                    // token the call fails even if a cached list exists.
                    return@withContext Result.failure(Exception("未登录"))
                }

                // 先尝试从缓存获取
                if (!forceRefresh) {
                    // The cache is consulted only when forceRefresh is false and only while it is
                    // within PLAN_CACHE_TTL_MS.
                    val cachedPlans = getCachedPlanList()
                    if (cachedPlans != null) {
                        Log.d("V2BoardRepository", "getPlanList: returning ${cachedPlans.size} cached plans")
                        return@withContext Result.success(cachedPlans)
                    }
                }

                // 从网络获取
                fetchPlanListFromNetwork()
            } catch (e: Exception) {
                Log.e("V2BoardRepository", "Get plan list failed", e)
                // 如果网络请求失败，尝试返回缓存
                val cachedPlans = getCachedPlanList(fallback = true)
                if (cachedPlans != null) {
                    Result.success(cachedPlans)
                } else {
                    Result.failure(e)
                }
            }
        }
    }

    /**
     * 从网络获取套餐列表（内部使用）
     */
    private suspend fun fetchPlanListFromNetwork(): Result<List<Plan>> {
        // The token is read again from the settings rather than passed in; getPlanList has already
        // checked it is non-empty.
        val response = api.fetchPlans(authorization = ProxyPreferences.instance.token)
        val plans = response.body()?.data
        // Thrown rather than returned, so that getPlanList falls back to the cache of any age.
        if (!response.isSuccessful || plans == null) throw Exception("HTTP ${response.code()}: ${response.message()}")
        // The JSON and its timestamp are written together so the age computed in getCachedPlanList
        // refers to this copy; the time is in milliseconds to match the TTL.
        ProxyPreferences.instance.planListCache = Gson().toJson(plans)
        ProxyPreferences.instance.planListCacheTime = System.currentTimeMillis()
        return Result.success(plans)
    }

    /**
     * 获取缓存的套餐列表
     * @param fallback 是否允许返回过期缓存
     */
    private fun getCachedPlanList(fallback: Boolean = false): List<Plan>? {
        try {
            val json = ProxyPreferences.instance.planListCache
            // The age is in milliseconds. For example, a cache written 90 minutes ago has an age
            // of 5,400,000 ms, which is more than 3,600,000, so it is rejected unless fallback is
            // set.
            val age = System.currentTimeMillis() - ProxyPreferences.instance.planListCacheTime
            if (json.isEmpty() || (!fallback && age > PLAN_CACHE_TTL_MS)) return null
            // Malformed JSON throws here and is caught below, so the caller sees null just as if
            // there were no cache.
            return Gson().fromJson(json, Array<Plan>::class.java).toList()
        } catch (e: Exception) {
            Log.e("V2BoardRepository", "getCachedPlanList failed", e)
            return null
        }
    }

    /**
     * 从订阅内容中提取节点
     */
    suspend fun fetchNodesFromSubscribe(): Result<List<Profile>> {
        return withContext(Dispatchers.IO) {
            try {
                // This is a var because it is re-read after getSubscribe may have filled it in.
                var subscribeUrl = ProxyPreferences.instance.subscribeUrl
                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: initial subscribeUrl set = ${subscribeUrl.isNotEmpty()}")

                if (subscribeUrl.isEmpty()) {
                    // 需要先获取订阅链接
                    val subscribeResult = getSubscribe()
                    if (subscribeResult.isFailure) {
                        val error = subscribeResult.exceptionOrNull()
                        android.util.Log.e("V2BoardRepository", "fetchNodesFromSubscribe: getSubscribe failed", error)
                        return@withContext Result.failure(error ?: Exception("Failed to get subscribe"))
                    }
                    subscribeUrl = ProxyPreferences.instance.subscribeUrl
                    android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: fetched subscribeUrl set = ${subscribeUrl.isNotEmpty()}")
                }

                // getSubscribe can succeed while the panel sends no URL, so emptiness is checked
                // again after the fetch.
                if (subscribeUrl.isEmpty()) {
                    android.util.Log.e("V2BoardRepository", "fetchNodesFromSubscribe: subscribeUrl is still empty after fetching")
                    return@withContext Result.failure(Exception("No subscribe URL"))
                }

                // 获取订阅内容
                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: fetching content")
                // This is a blocking connection; it is acceptable here because the block runs on
                // Dispatchers.IO. Connect and read each have a 30-second timeout.
                val connection = java.net.URL(subscribeUrl).openConnection() as java.net.HttpURLConnection
                connection.setRequestProperty("User-Agent", "9VGzibVYmI3UYTHqPM0HZxIyWnSLUB")
                connection.setRequestProperty("X-CLI", "9VGzibVYmI3UYTHqPM0HZxIyWnSLUB")
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                // Reading responseCode sends the request. Only exactly 200 is accepted, so any
                // other status, including other 2xx codes, becomes a failure.
                val responseCode = connection.responseCode
                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: response code = $responseCode")
                if (responseCode != 200) {
                    // The failure path disconnects explicitly; on the success path, use closes the
                    // input stream after reading.
                    connection.disconnect()
                    return@withContext Result.failure(Exception("HTTP $responseCode"))
                }

                val content = connection.inputStream.bufferedReader().use { it.readText() }
                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: body length = ${content.length}")
                val profiles = mutableListOf<Profile>()

                // 以 { 开头的内容按 JSON 订阅解析，不需要 base64 解码
                if (content.trim().startsWith("{")) {
                    val jsonProfiles = parseSubscribeNodes(content)
                    profiles.addAll(jsonProfiles)
                } else {
                    // 尝试 Base64 解码
                    val decodedContent = try {
                        // If the body isn't valid Base64, decode throws and the raw text is parsed
                        // instead, which covers plain-text subscriptions.
                        String(Base64.decode(content, android.util.Base64.DEFAULT))
                    } catch (e: Exception) {
                        content
                    }

                    android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: decoded length = ${decodedContent.length}")

                    // 尝试解析为 Clash/SingBox 格式
                    val clashProfiles = Profile.parseClashProfiles(decodedContent, ProfileManager.getSelectedProfiles()?.first)
                    profiles.addAll(clashProfiles)

                    // 尝试解析为 V2Ray 格式
                    val v2rayProfiles = Profile.parseV2RayProfiles(decodedContent, ProfileManager.getSelectedProfiles()?.first)
                    profiles.addAll(v2rayProfiles)
                }

                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: found ${profiles.size} total profiles")
                // An empty result is a failure, so syncNodes never calls saveNodesAction with an
                // empty list.
                if (profiles.isEmpty()) {
                    android.util.Log.e("V2BoardRepository", "fetchNodesFromSubscribe: no nodes found in subscribe content")
                    return@withContext Result.failure(Exception("No nodes found in subscribe"))
                }

                // 标记节点来源为 "V2Board"
                profiles.forEach { profile ->
                    profile.setSource("V2Board")
                }

                android.util.Log.d("V2BoardRepository", "fetchNodesFromSubscribe: success, total ${profiles.size} profiles")
                Result.success(profiles.toList())
            } catch (e: Exception) {
                android.util.Log.e("V2BoardRepository", "Fetch nodes failed", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 处理 HTTP 状态码
     */
    internal fun handleHttpStatus(code: Int) {
        // Each request method calls this with the status code when the response is not successful.
        when (code) {
            401 -> {
                // Token 过期
            }
            403 -> {
                // 权限不足
            }
            else -> {
                // 其他错误
            }
        }
    }

    /**
     * 解析 JSON 格式的订阅配置中的节点信息
     */
    private fun parseSubscribeNodes(json: String): List<Profile> {
        // JSON subscriptions go straight to Profile.parseJson, and its list is added to the result
        // unchanged.
        return Profile.parseJson(json)
    }
}

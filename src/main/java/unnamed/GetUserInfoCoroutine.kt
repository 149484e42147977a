package unnamed

import android.util.Log

/**
 * 获取用户信息
 */
internal suspend fun V2BoardRepository.getUserInfoCoroutine(): Result<UserInfo> {
    return try {
        val token = ProxyPreferences.instance.token
        // Without a stored token there is nothing to send, so this fails before any network call.
        if (token.isEmpty()) {
            return Result.failure(Exception("Not logged in"))
        }

        val response = api.getUserInfo(token)
        if (response.isSuccessful) {
            // A successful HTTP status with no payload still falls through to failure, using the
            // server's message when there is one.
            response.body()?.data?.let { userInfo ->
                // 更新缓存
                ProxyPreferences.instance.setUserId(userInfo.userId)
                // A missing expiry is cached as 0.
                ProxyPreferences.instance.expireTime = userInfo.expireTime ?: 0L
                ProxyPreferences.instance.usedTraffic = userInfo.usedTraffic
                ProxyPreferences.instance.totalTraffic = userInfo.totalTraffic
                ProxyPreferences.instance.lastSyncTime = System.currentTimeMillis()
                Result.success(userInfo)
            } ?: Result.failure(Exception(response.body()?.message ?: "Unknown error"))
        } else {
            // Only non-success status codes go to handleHttpStatus.
            handleHttpStatus(response.code())
            Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
        }
    } catch (e: Exception) {
        // Every exception becomes a failed Result, so callers never see a throw.
        Log.e("V2BoardRepository", "Get user info failed", e)
        Result.failure(e)
    }
}

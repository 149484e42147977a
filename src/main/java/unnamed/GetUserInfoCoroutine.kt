package unnamed

import android.util.Log

/**
 * 获取用户信息
 */
internal suspend fun V2BoardRepository.getUserInfoCoroutine(): Result<UserInfo> {
    return try {
        val token = ProxyPreferences.getToken()
        // Without a stored token there is nothing to send, so this fails before any network call.
        if (token.isEmpty()) {
            return Result.failure(Exception("Not logged in"))
        }

        val response = getSubscribeApiStatic().getUserInfo(token)
        if (response.isSuccess) {
            // A successful HTTP status with no payload still falls through to failure, using the
            // server's message when there is one.
            response.data()?.data()?.let { universal ->
                // 更新缓存
                ProxyPreferences.setUserId(universal.userId())
                // A missing expiry is cached as 0.
                ProxyPreferences.setExpireTime(universal.expireTime() ?: 0L)
                ProxyPreferences.setUsedTraffic(universal.usedTraffic())
                ProxyPreferences.setTotalTraffic(universal.totalTraffic())
                ProxyPreferences.setLastSyncTime(System.currentTimeMillis())
                Result.success(universal)
            } ?: Result.failure(Exception(response.data()?.message() ?: "Unknown error"))
        } else {
            // Only non-success status codes go to handleHttpStatusStatic.
            handleHttpStatusStatic(response.code())
            Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
        }
    } catch (e: Exception) {
        // Every exception becomes a failed Result, so callers never see a throw.
        Log.e("V2BoardRepository", "Get user info failed", e)
        Result.failure(e)
    }
}

package unnamed

import android.util.Log

/**
 * 退出登录
 */
internal suspend fun V2BoardRepository.logoutCoroutine(): Result<Boolean> {
    return try {
        val token = ProxyPreferences.instance.token
        if (token.isNotEmpty()) {
            // 调用 API 登出（忽略结果）
            api.logout(token)
        }

        // 清除本地缓存
        ProxyPreferences.instance.resetState()
        // This is set after resetState so the reset cannot overwrite it.
        ProxyPreferences.instance.nodeSelectMode = "free"

        Result.success(true)
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Logout failed", e)
        // 即使失败也清除本地缓存
        ProxyPreferences.instance.resetState()
        // Local state is cleared even when the server logout throws, so logout always reports
        // success.
        ProxyPreferences.instance.nodeSelectMode = "free"
        Result.success(true)
    }
}

package unnamed

import android.util.Log
import com.talvinor.android.v2board.V2BoardApiException
import com.talvinor.android.v2board.V2BoardNetworkException

/**
 * 用户登录
 */
internal suspend fun V2BoardRepository.loginCoroutine(email: String, password: String): Result<V2BoardRepository.LoginResult> {
    return try {
        val response = api.login(LoginRequest(email, password))
        handleAuthResponse(response, email)
    } catch (e: V2BoardApiException) {
        // API exceptions keep their own message. This catch must stay before the general one or
        // they would be wrapped too.
        Result.failure(e)
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Login failed", e)
        // Any other failure is reported as a network error.
        Result.failure(V2BoardNetworkException("网络错误，请检查网络", e))
    }
}

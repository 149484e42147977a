/*
 * Registers an account and passes the server's reply to the repository's auth handling, which
 * produces the LoginResult.
 */
package unnamed

import android.util.Log

import com.talvinor.android.v2board.V2BoardApiException
import com.talvinor.android.v2board.V2BoardNetworkException

suspend fun registerAction(email: String, password: String, inviteCode: String?, emailCode: String?): Result<V2BoardRepository.LoginResult> = try {
    val request = RegisterRequest(email, password, inviteCode, emailCode)
    val containerResponse = V2BoardRepository.api.register(request)
    V2BoardRepository.handleAuthResponse(containerResponse, email)
} catch (e: V2BoardApiException) {
    Result.failure(e)
} catch (e: Exception) {
    Log.e("V2BoardRepository", "Register failed", e)
    Result.failure(V2BoardNetworkException("网络错误，请检查网络", e))
}

/*
 * Opens a new ticket with the stored login token, returning success(true) on a 2xx reply and a
 * failure for an empty token, an error status or a thrown exception.
 */
package unnamed

import android.util.Log

suspend fun createTicketAction(subject: String, message: String, level: Int): Result<Boolean> {
    return try {
        val auth = ProxyPreferences.instance.getToken()
        if (auth.isEmpty()) {
            return Result.failure(Exception("未登录"))
        }
        val request = CreateTicketRequest(subject, message, level)
        val response = V2BoardRepository.api.createTicket(auth, request)
        if (response.isSuccessful) {
            Result.success(true)
        } else {
            // The status code goes to the repository's shared handler before the failure is built.
            V2BoardRepository.handleHttpStatus(response.code())
            Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
        }
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Create ticket failed", e)
        Result.failure(e)
    }
}

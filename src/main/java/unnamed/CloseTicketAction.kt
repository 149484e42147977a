/*
 * Closes one ticket with the stored login token and reports the outcome as a Result: true on a 2xx
 * reply and a failure otherwise.
 */
package unnamed

import android.util.Log

suspend fun closeTicketAction(ticketId: Long): Result<Boolean> {
    return try {
        val auth = ProxyPreferences.instance.getToken()
        // An empty token fails at once, without a network call.
        if (auth.isEmpty()) {
            return Result.failure(Exception("未登录"))
        }
        val request = CloseTicketRequest(ticketId)
        val response = V2BoardRepository.api.closeTicket(auth, request)
        if (response.isSuccessful) {
            Result.success(true)
        } else {
            V2BoardRepository.handleHttpStatus(response.code())
            Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
        }
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Close ticket failed", e)
        Result.failure(e)
    }
}

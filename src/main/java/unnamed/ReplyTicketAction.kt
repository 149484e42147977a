/*
 * Posts a reply message to an existing ticket with the stored login token and reports the outcome
 * as a Result rather than throwing.
 */
package unnamed

import android.util.Log

suspend fun replyTicketAction(ticketId: Long, message: String): Result<Boolean> {
    return try {
        val auth = ProxyPreferences.instance.getToken()
        // Without a token the request is never sent, and this early return skips the catch block's
        // logging.
        if (auth.isEmpty()) {
            return Result.failure(Exception("未登录"))
        }
        val request = ReplyTicketRequest(ticketId, message)
        val response = V2BoardRepository.api.replyTicket(auth, request)
        if (response.isSuccessful) {
            Result.success(true)
        } else {
            V2BoardRepository.handleHttpStatus(response.code())
            Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
        }
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Reply ticket failed", e)
        Result.failure(e)
    }
}

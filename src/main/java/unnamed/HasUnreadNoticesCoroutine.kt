package unnamed

import android.util.Log

/**
 * 检查是否有未读通知
 * 未读通知：id > lastReadNoticeId AND 发布时间在最近1周内
 *
 * @return 是否有未读通知
 */
internal suspend fun V2BoardRepository.hasUnreadNoticesCoroutine(): Boolean {
    return try {
        val result = getNotices()
        // A failed fetch counts as "no unread notices", not as an error.
        if (result.isFailure) return false

        val notices = result.getOrNull() ?: emptyList()
        val lastReadId = ProxyPreferences.instance.lastReadNoticeId
        // This is in seconds, to match createdAt: 7 × 24 × 60 × 60 = 604800 seconds.
        val oneWeekAgo = System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60

        notices.any { notice ->
            // 未读：ID大于最后阅读ID，且在1周内发布
            notice.id > lastReadId && notice.createdAt >= oneWeekAgo
        }
    } catch (e: Exception) {
        Log.e("V2BoardRepository", "Check unread notices failed", e)
        // Errors also read as "nothing unread".
        false
    }
}

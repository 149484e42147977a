/*
 * Cached account snapshot with a byte formatter for traffic figures.
 */
package unnamed

import java.util.Locale

/** The account shown on the account screen, as last read by V2BoardRepository.getUserInfo(). */
data class CachedUserInfo(
    val email: String,
    val usedTraffic: Long,
    val totalTraffic: Long,
    /** Expiry as display text. */
    val expireTime: String,
) {
    /** Bytes in the largest unit that keeps the number at 1 or more, e.g. 1536 -> "1.50 KB". */
    fun formatTraffic(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Plain bytes print with no decimals, e.g. 500 gives "500 B"; past TB the loop stops, so
        // 2^50 bytes gives "1024.00 TB". Locale.US keeps the decimal point a dot.
        return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}

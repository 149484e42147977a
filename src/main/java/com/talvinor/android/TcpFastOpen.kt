/*
 * Parses the first three numbers of the kernel version once. For example, 3.7.0 gives false, 4.9.1
 * gives true and an unparsable version gives false.
 */
package com.talvinor.android

object TcpFastOpen {
    /** TCP Fast Open on both client and server sides needs Linux 3.7.1 or later. */
    val isSupported by lazy {
        val (major, minor, patch) = Regex("""^(\d+)\.(\d+)\.(\d+)""").find(System.getProperty("os.version") ?: "")
            ?.destructured?.toList()?.map { it.toInt() } ?: return@lazy false
        major > 3 || major == 3 && (minor > 7 || minor == 7 && patch >= 1)
    }
}

package unnamed

/**
 * Connection state of the proxy, as shown by the connect button.
 */
enum class VpnState {
    Idle, Connecting, Connected, Stopping, Stopped;

    /** Connecting or connected: a tap on the button disconnects. */
    fun isActive(): Boolean = this == Connecting || this == Connected
}

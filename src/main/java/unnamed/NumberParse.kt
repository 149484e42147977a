package unnamed

/**
 * A port setting: [default] when absent, not a number or outside [min]..65535.
 */
@JvmOverloads
fun String?.parsePort(default: Int, min: Int = 1025): Int {
    val port = this?.toIntOrNull() ?: return default
    return if (port < min || port > 65535) default else port
}

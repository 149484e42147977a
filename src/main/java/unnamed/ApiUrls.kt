package unnamed

/** Base URLs of the panel API, as the app's fetched config stored them. */
object ApiUrls {
    /** The panel's API base URL; the inner one when no other is set. */
    fun defaultUrl(): String = ProxyPreferences.instance.cliApiUrl.ifEmpty { ProxyPreferences.instance.innerApiUrl }
}

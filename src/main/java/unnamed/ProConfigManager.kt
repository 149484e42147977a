package unnamed

import android.util.Log
import com.talvinor.android.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the app's remote config from its config server and stores it: the panel API URLs in
 * ProxyPreferences and the feature flags in MainActivity.RuntimeConfig.
 */
object ProConfigManager {
    private const val DEFAULT_CONFIG_URL = "https://api.server-a.example"

    suspend fun fetchConfig(): Boolean = withContext(Dispatchers.IO) {
        try {
            val base = ProxyPreferences.instance.configUrl.ifEmpty { DEFAULT_CONFIG_URL }.trimEnd('/')
            val connection = java.net.URL("$base/api/v1/app/config").openConnection() as java.net.HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            if (connection.responseCode != 200) return@withContext false
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val data = JSONObject(body).getJSONObject("data")
            data.optString("api_url").takeIf { it.isNotEmpty() }?.let { ProxyPreferences.instance.setCliApiUrl(it) }
            data.optString("inner_api_url").takeIf { it.isNotEmpty() }?.let { ProxyPreferences.instance.setInnerApiUrl(it) }
            MainActivity.RuntimeConfig.rewardTimeoutMs = data.optLong("reward_timeout_ms", MainActivity.RuntimeConfig.rewardTimeoutMs)
            MainActivity.RuntimeConfig.isTrafficMonitor = data.optBoolean("traffic_monitor")
            MainActivity.RuntimeConfig.setBlgDelayRatio(data.optDouble("blg_delay_ratio", 0.0))
            MainActivity.RuntimeConfig.isRt = data.optBoolean("rt")
            MainActivity.RuntimeConfig.isMcs = data.optBoolean("mcs")
            MainActivity.RuntimeConfig.isExp = data.optBoolean("exp")
            MainActivity.RuntimeConfig.isAdFree = data.optBoolean("ad_free")
            true
        } catch (e: Exception) {
            Log.e("ProConfigManager", "fetchConfig failed", e)
            false
        }
    }
}

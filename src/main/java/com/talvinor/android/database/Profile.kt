package com.talvinor.android.database

import android.net.Uri
import android.util.Log
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import org.json.JSONObject
import org.yaml.snakeyaml.Yaml
import unnamed.ProxyPreferences
import java.net.URI
import java.util.Base64

/**
 * A proxy node (shadowsocks server) with its per-profile settings. `plugin` holds the plugin name
 * and its options as one string, `name;options`, as in a SIP002 link.
 */
@Entity
data class Profile(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var name: String = "",
    var host: String = "",
    var remotePort: Int = 8388,
    var password: String = "",
    var protocol: String? = null,
    @ColumnInfo(name = "protocol_param")
    var protocolParam: String? = null,
    var obfs: String? = null,
    @ColumnInfo(name = "obfs_param")
    var obfsParam: String? = null,
    var method: String = "chacha20-ietf-poly1305",
    var route: String = "all",
    var remoteDns: String = "dns.google",
    var proxyApps: Boolean = false,
    var bypass: Boolean = false,
    var udpdns: Boolean = false,
    @ColumnInfo(name = "url_group")
    var urlGroup: String? = null,
    var ipv6: Boolean = false,
    var metered: Boolean = false,
    var individual: String = "",
    var plugin: String? = null,
    var udpFallback: Long? = null,
    var subscription: SubscriptionStatus = SubscriptionStatus.UserConfigured,
    var tx: Long = 0,
    var rx: Long = 0,
    var elapsed: Long = 0,
    var userOrder: Long = 0,
) {
    /**
     * persistedValue is the integer stored in the database; ProfileConverters maps it in both
     * directions.
     */
    enum class SubscriptionStatus(val persistedValue: Int) {
        UserConfigured(0), Active(1), Obsolete(2);
    }

    object ProfileConverters {
        @JvmStatic
        @TypeConverter
        fun fromSubscription(status: SubscriptionStatus) = status.persistedValue

        /**
         * An integer that matches no status makes first() throw NoSuchElementException, so such a
         * row cannot be loaded.
         */
        @JvmStatic
        @TypeConverter
        fun toSubscription(value: Int) = SubscriptionStatus.values().first { it.persistedValue == value }
    }

    /** Implemented by [ProfileDaoImpl]. */
    interface ProfileDao {
        fun getById(uid: Long): Profile?
        fun getByUrlGroup(id: String): List<Profile>
        fun getAll(): List<Profile>
        fun getAllOrdered(): List<Profile>
        fun getMaxUserOrder(): Long?
        fun exists(): Boolean
        fun insert(value: Profile): Long
        fun update(profile: Profile): Int
        fun deleteById(uid: Long): Int
        fun deleteAll(): Int
    }

    val port get() = remotePort

    /**
     * Example: with no name, host h and port 8388 give h:8388.
     */
    val displayName get() = name.ifEmpty { "$host:$remotePort" }

    /** The group the node came from, e.g. "V2Board" for nodes synced from the panel. */
    val type get() = urlGroup

    /**
     * Sets urlGroup, which type reads back.
     */
    fun setSource(source: String) {
        urlGroup = source
    }

    /** The account's subscription total, as last stored in the settings. */
    val totalTraffic get() = ProxyPreferences.instance.totalTraffic

    /** The node's share link, in SIP002 form. */
    val url: String
        get() {
            // Base64url without padding of method:password, the SIP002 userinfo form.
            val auth = Base64.getUrlEncoder().withoutPadding().encodeToString("$method:$password".toByteArray())
            // A host that contains ':' is an IPv6 literal and needs brackets so the port after it
            // stays separable.
            val server = if (host.contains(':')) "[$host]" else host
            // Uri.encode also turns the ';' between plugin name and options into %3B, so the whole
            // plugin string stays one query value.
            val query = if (plugin.isNullOrEmpty()) "" else "/?plugin=" + Uri.encode(plugin)
            return "ss://$auth@$server:$remotePort$query" + (if (name.isEmpty()) "" else "#" + Uri.encode(name))
        }

    /** The node's configuration for ss-local. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("server", host)
        put("server_port", remotePort)
        put("password", password)
        put("method", method)
        // A local copy lets the compiler smart-cast the var property to non-null.
        val plugin = plugin
        if (!plugin.isNullOrEmpty()) {
            // Example: obfs-local;obfs=http gives plugin obfs-local and plugin_opts obfs=http.
            // Without a ';', plugin_opts is empty.
            put("plugin", plugin.substringBefore(';'))
            put("plugin_opts", plugin.substringAfter(';', ""))
        }
    }

    /** Takes the per-profile settings of [feature], the selected profile. */
    private fun copyFeature(feature: Profile?) = apply {
        // A null feature leaves the parsed node with Profile's defaults.
        if (feature == null) return@apply
        // Only routing, DNS and app-selection choices are copied; the server address, credentials
        // and plugin stay those of the parsed node.
        route = feature.route
        remoteDns = feature.remoteDns
        ipv6 = feature.ipv6
        proxyApps = feature.proxyApps
        bypass = feature.bypass
        individual = feature.individual
        udpdns = feature.udpdns
        metered = feature.metered
    }

    companion object {
        private const val TAG = "Profile"

        /**
         * An empty name means no plugin even if options exist. For example, (obfs-local,
         * obfs=http) gives obfs-local;obfs=http and (obfs-local, empty) gives obfs-local.
         */
        private fun plugin(name: String?, opts: String?) =
            if (name.isNullOrEmpty()) null else if (opts.isNullOrEmpty()) name else "$name;$opts"

        /** A JSON subscription: an object with a `servers` array of shadowsocks servers. */
        fun parseJson(json: String): List<Profile> {
            // Text that is not a JSON object makes the JSONObject constructor throw out of
            // parseJson itself, unlike a bad server entry. A missing servers array gives an empty
            // list.
            val servers = JSONObject(json).optJSONArray("servers") ?: return emptyList()
            return (0 until servers.length()).mapNotNull { i ->
                try {
                    // getString and getInt throw on a missing or mistyped field, which drops just
                    // this server.
                    val s = servers.getJSONObject(i)
                    // optLong gives 0 when the entry has no id. optString gives an empty string
                    // for a missing remarks or plugin field, and plugin() then yields null.
                    Profile(id = s.optLong("id"), name = s.optString("remarks"), host = s.getString("server"),
                        remotePort = s.getInt("server_port"), password = s.getString("password"),
                        method = s.getString("method"),
                        plugin = plugin(s.optString("plugin"), s.optString("plugin_opts")))
                } catch (e: Exception) {
                    Log.w(TAG, "parseJson: server $i skipped", e)
                    null
                }
            }
        }

        /** The `proxies` of type `ss` in a Clash YAML configuration. */
        fun parseClashProfiles(text: String, feature: Profile?): List<Profile> {
            // Unparsable YAML, a top level that is not a map, or a missing proxies list all give
            // an empty list.
            val proxies = try {
                (Yaml().load<Any?>(text) as? Map<*, *>)?.get("proxies") as? List<*>
            } catch (e: Exception) {
                null
            } ?: return emptyList()
            return proxies.mapNotNull { p ->
                if (p !is Map<*, *> || p["type"] != "ss") return@mapNotNull null
                try {
                    // str fails with the key as its message when the field is missing, and the
                    // catch below logs the proxy as skipped. YAML numbers pass through toString,
                    // so an integer port 8388 becomes "8388" and then 8388 again.
                    fun Map<*, *>.str(key: String) = requireNotNull(this[key]) { key }.toString()
                    // A missing or non-map plugin-opts counts as no options.
                    val opts = p["plugin-opts"] as? Map<*, *> ?: emptyMap<Any, Any>()
                    // Clash plugin names map to shadowsocks plugin strings: obfs with mode http
                    // and host h becomes obfs-local;obfs=http;obfs-host=h. tls is added only for a
                    // YAML boolean true, not the string "true". An unknown plugin keeps the node
                    // but without a plugin.
                    val plugin = when (p["plugin"]) {
                        "obfs" -> plugin("obfs-local", listOfNotNull(opts["mode"]?.let { "obfs=$it" },
                            opts["host"]?.let { "obfs-host=$it" }).joinToString(";"))
                        "v2ray-plugin" -> plugin("v2ray-plugin", listOfNotNull(opts["mode"]?.let { "mode=$it" },
                            opts["host"]?.let { "host=$it" }, opts["path"]?.let { "path=$it" },
                            "tls".takeIf { opts["tls"] == true }).joinToString(";"))
                        else -> null
                    }
                    // A missing name becomes empty; the server, port, password and cipher are
                    // required.
                    Profile(name = p["name"]?.toString() ?: "", host = p.str("server"), remotePort = p.str("port").toInt(),
                        password = p.str("password"), method = p.str("cipher"), plugin = plugin).copyFeature(feature)
                } catch (e: Exception) {
                    Log.w(TAG, "parseClashProfiles: proxy ${p["name"]} skipped", e)
                    null
                }
            }
        }

        /**
         * Accepts both the standard and the URL-safe alphabet, padded or not. Padding is stripped,
         * '-' and '_' become '+' and '/', and the length is padded up to a multiple of four, so 6
         * characters get two '='. A length of 1 modulo 4 still fails to decode and throws
         * IllegalArgumentException, which the callers catch.
         */
        private fun decodeBase64(s: String): String = String(Base64.getDecoder().decode(
            s.trim().trimEnd('=').replace('-', '+').replace('_', '/').let { it.padEnd((it.length + 3) / 4 * 4, '=') }))

        /** `ss://` links, one a line: SIP002 or the older all-base64 form. Other schemes are skipped. */
        fun parseV2RayProfiles(text: String, feature: Profile?): List<Profile> = text.lines().mapNotNull { line ->
            val link = line.trim()
            // The scheme match ignores case; blank lines and other schemes give null and are
            // dropped by mapNotNull.
            if (!link.startsWith("ss://", true)) return@mapNotNull null
            try {
                // Any fragment is the node's name and is read from the full link at the end.
                val body = link.substring(5).substringBefore('#')
                val profile = if (body.contains('@')) {
                    // SIP002: ss://userinfo@host:port/?plugin=..., userinfo base64url or percent-encoded
                    val uri = URI("ss://$body")
                    // A ':' already present means plain percent-encoded userinfo; otherwise the
                    // userinfo is base64.
                    val userInfo = uri.rawUserInfo.let { if (it.contains(':')) Uri.decode(it) else decodeBase64(it) }
                    // URI gives port -1 and can give a null host when these are missing, so such
                    // links are rejected here.
                    require(':' in userInfo && uri.host != null && uri.port > 0)
                    // URI keeps the brackets of an IPv6 host, hence the trim. Only the first
                    // plugin= query parameter is used, percent-decoded.
                    Profile(host = uri.host.trim('[', ']'), remotePort = uri.port, method = userInfo.substringBefore(':'),
                        password = userInfo.substringAfter(':'), plugin = uri.rawQuery?.split('&')
                            ?.firstOrNull { it.startsWith("plugin=") }?.let { Uri.decode(it.substringAfter('=')) })
                } else {
                    // legacy: ss://base64(method:password@host:port)
                    val plain = decodeBase64(body)
                    require('@' in plain && ':' in plain)
                    // Splitting at the last '@' and then at the last ':' lets the password contain
                    // '@' or ':' and the host be IPv6. For example, m:p@ss@h:1 gives method m,
                    // password p@ss, host h and port 1.
                    val server = plain.substringAfterLast('@')
                    Profile(host = server.substringBeforeLast(':').trim('[', ']'),
                        remotePort = server.substringAfterLast(':').toInt(), method = plain.substringBefore(':'),
                        password = plain.substringBeforeLast('@').substringAfter(':'))
                }
                // Without a '#' the name is empty, so displayName falls back to host:port. The
                // feature settings are copied after the name is set and do not touch it.
                profile.apply { name = Uri.decode(link.substringAfter('#', "")) }.copyFeature(feature)
            } catch (e: Exception) {
                Log.w(TAG, "parseV2RayProfiles: line skipped", e)
                null
            }
        }
    }
}

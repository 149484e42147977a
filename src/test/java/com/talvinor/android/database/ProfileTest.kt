/*
 * Checks how Profile reads servers from panel JSON, Clash YAML and share links, and how it writes
 * the server config back. The feature template carries local settings that the link and YAML
 * parsers copy onto every profile they create, while the server fields come from the input.
 * summary() flattens the server fields, and assertFeatureCopied shows that everything else matches
 * the template.
 */
package com.talvinor.android.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Every value differs from what a parsed server would set, so any field not copied from the
     * template shows up as a mismatch.
     */
    private val feature = Profile(route = "bypass-lan", remoteDns = "127.0.0.1", ipv6 = true, proxyApps = true,
        bypass = true, individual = "com.example", udpdns = true, metered = true)

    private fun Profile.summary() = "$name|$host|$remotePort|$method|$password|$plugin"

    /**
     * Copies the template with p's server fields; equality then proves every other field of p came
     * from the template.
     */
    private fun assertFeatureCopied(p: Profile) = assertEquals(
        feature.copy(name = p.name, host = p.host, remotePort = p.remotePort, method = p.method, password = p.password,
            plugin = p.plugin), p)

    @Test
    fun parseJsonReadsServersAndSkipsIncompleteOnes() {
        val json = """{"servers":[
            {"id":12,"remarks":"HK 01","server":"127.0.0.1","server_port":8388,"password":"p","method":"aes-256-gcm",
             "plugin":"obfs-local","plugin_opts":"obfs=http"},
            {"id":13,"remarks":"no server","server_port":1,"password":"p","method":"aes-256-gcm"}]}"""
        // The second entry has no server field and is dropped. The first joins plugin and
        // plugin_opts with ';' into one plugin string.
        val profiles = Profile.parseJson(json)
        assertEquals(listOf("HK 01|127.0.0.1|8388|aes-256-gcm|p|obfs-local;obfs=http"), profiles.map { it.summary() })
        // The profile keeps the panel's server id (12) as its own id.
        assertEquals(12L, profiles[0].id)
    }

    @Test
    fun parseClashTakesSsProxiesOnly() {
        val yaml = """
            proxies:
              - {name: "JP 1", type: ss, server: 127.0.0.2, port: 443, cipher: chacha20-ietf-poly1305, password: "pw",
                 plugin: obfs, plugin-opts: {mode: tls, host: bing.com}}
              - {name: vm, type: vmess, server: 127.0.0.3, port: 443, uuid: x}
              - {name: broken, type: ss, server: 127.0.0.4, cipher: aes-128-gcm, password: x}
        """.trimIndent()
        // Only ss entries that have a port are kept, so the vmess entry and the portless one are
        // dropped. The obfs plugin becomes obfs-local, with mode mapped to obfs and host to
        // obfs-host.
        val profiles = Profile.parseClashProfiles(yaml, feature)
        assertEquals(listOf("JP 1|127.0.0.2|443|chacha20-ietf-poly1305|pw|obfs-local;obfs=tls;obfs-host=bing.com"),
            profiles.map { it.summary() })
        assertFeatureCopied(profiles[0])
        // Text without a proxies list gives an empty list, and a null template is accepted.
        assertEquals(emptyList<Profile>(), Profile.parseClashProfiles("ss://not-yaml-proxies", null))
    }

    @Test
    fun parseV2RaySip002AndLegacyLinks() {
        // URL-safe Base64 without padding, the form the SIP002 user part uses below.
        val b64 = { s: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray()) }
        val text = listOf(
            "ss://${b64("aes-256-gcm:pa:ss")}@127.0.0.1:8388/?plugin=v2ray-plugin%3Bmode%3Dwebsocket#US%20%E7%BE%8E%E5%9B%BD",
            "ss://${Base64.getEncoder().encodeToString("aes-128-gcm:p@ss@[::1]:9000".toByteArray())}#old",
            "vmess://eyJhZGQiOiIxMjcuMC4wLjEifQ==",
            "ss://not*base64",
        ).joinToString("\n")
        val profiles = Profile.parseV2RayProfiles(text, feature)
        assertEquals(listOf("US 美国|127.0.0.1|8388|aes-256-gcm|pa:ss|v2ray-plugin;mode=websocket", "old|::1|9000|aes-128-gcm|p@ss|null"),
            profiles.map { it.summary() })
        profiles.forEach(::assertFeatureCopied)
        // the share link reads back as the same node
        assertEquals(profiles.map { it.summary() }, Profile.parseV2RayProfiles(profiles.joinToString("\n") { it.url }, null).map { it.summary() })
    }

    @Test
    fun toJsonIsTheSsLocalConfig() {
        val p = Profile(host = "127.0.0.1", remotePort = 8388, password = "p", method = "aes-256-gcm", plugin = "obfs-local;obfs=http;obfs-host=a")
        // The plugin string is split at its first ';', so the remaining options stay joined in
        // plugin_opts.
        assertEquals("""{"server":"127.0.0.1","server_port":8388,"password":"p","method":"aes-256-gcm","plugin":"obfs-local","plugin_opts":"obfs=http;obfs-host=a"}""",
            p.toJson().toString())
        // With no name given, the display name falls back to host:port.
        assertEquals("127.0.0.1:8388", p.displayName)
        // A null plugin leaves both plugin keys out instead of writing nulls.
        assertEquals(false, Profile(plugin = null).toJson().has("plugin"))
    }
}

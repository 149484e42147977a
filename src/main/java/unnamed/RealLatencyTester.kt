/*
 * Measures how fast each proxy profile really answers by starting a local ss-local process for it
 * and timing one HTTP request sent through that process's SOCKS port. testRealLatency does every
 * measurement. The full background pass, the quick search for usable nodes and the follow-up pass
 * for leftover nodes all call it, each behind a semaphore that limits how many run at once. They
 * all write into one in-memory cache keyed by profile id, where a positive value means the profile
 * answered and the tests here store -1 on failure. Ranking and availability checks read only that
 * cache, so they show whatever passes have run since the last clear.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import com.talvinor.android.database.Profile
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

object RealLatencyTester {

    /**
     * The SupervisorJob keeps one failing child from cancelling the scope, so passes launched here
     * keep running after the caller of findFirstAvailableNode has returned.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Maps profile id to latency in ms. A missing key means not tested yet, and
     * testRemainingNodesInBackground relies on that; values of zero or below count as unavailable.
     */
    private val latencyCache = ConcurrentHashMap<Long, Long>()
    /**
     * Lets only one startBackgroundTestWithCallback pass run at a time.
     */
    private val backgroundRunning = AtomicBoolean(false)

    /**
     * 根据延迟缓存对配置进行排序（延迟低的在前）
     */
    fun rankProfilesByLatency(profiles: List<Profile>): List<Pair<Profile, Long>> {
        // Profiles with no cache entry or a non-positive latency are dropped. For example, a cache
        // of {1:120, 2:-1, 3:80} with profiles 1, 2 and 4 gives [(1,120)], and adding profile 3
        // gives [(3,80),(1,120)].
        return profiles
            .mapNotNull { profile ->
                val latency = latencyCache[profile.id] ?: return@mapNotNull null
                if (latency > 0) profile to latency else null
            }
            .sortedBy { it.second }
    }

    /**
     * 检查是否有可用的节点（延迟 > 0）
     */
    fun hasAvailableNodes(profiles: List<Profile>): Boolean {
        // Stops at the first profile with a positive cached latency; an empty list gives false.
        return profiles.any { profile ->
            val latency = latencyCache[profile.id] ?: return@any false
            latency > 0
        }
    }

    /**
     * 后台测试所有节点，通过回调更新结果
     * @param onProgress 每个节点测试完成时回调 (当前索引, 总数)
     * @param onResult 每个节点测试结果回调 (profileId, latencyMs)
     * @param onDone 全部完成时回调 (availableCount, totalCount)
     */
    fun startBackgroundTestWithCallback(
        context: Context,
        profiles: List<Profile>,
        onProgress: ((Int, Int) -> Unit)?,
        onResult: ((Long, Long) -> Unit)?,
        onDone: ((Int, Int) -> Unit)?
    ) {
        // getAndSet claims the flag atomically, so a second call made while a pass is running
        // returns at once and none of its callbacks fire.
        if (backgroundRunning.getAndSet(true)) return
        Log.d("RealLatencyTester", "Starting background test for ${profiles.size} nodes")
        
        // Clears the cache first so that availableCount counts no results from earlier runs.
        clearCache()
        
        scope.launch {
            try {
                // At most five tests run at once in this pass.
                val semaphore = Semaphore(5)
                val completedCount = AtomicInteger(0)
                coroutineScope {
                    profiles.map { profile ->
                        async {
                            semaphore.acquire()
                            try {
                                val latency = testRealLatency(context, profile, 5000) // 后台5秒超时
                                cacheLatency(profile.id, latency)
                                // The index follows the order in which tests finish, not the list
                                // order, so onProgress sees 1, 2, … up to the total whichever
                                // profile finishes first.
                                val index = completedCount.incrementAndGet()
                                // The callbacks run on the main thread, so they may update the UI
                                // directly.
                                withContext(Dispatchers.Main) {
                                    onProgress?.invoke(index, profiles.size)
                                    onResult?.invoke(profile.id, latency)
                                }
                                if (latency > 0) {
                                    Log.d("RealLatencyTester", "Background test: ${profile.name} = ${latency}ms")
                                }
                            } finally {
                                semaphore.release()
                            }
                        }
                    }.awaitAll()
                }
                // Counts positive entries across the whole cache, not only the given profiles.
                val availableCount = latencyCache.values.count { it > 0 }
                Log.d("RealLatencyTester", "Background test complete: $availableCount/${profiles.size} available")
                withContext(Dispatchers.Main) {
                    onDone?.invoke(availableCount, profiles.size)
                }
            } catch (e: Exception) {
                // Any exception that ends the pass is reported as onDone(0, total).
                Log.e("RealLatencyTester", "Background test failed", e)
                withContext(Dispatchers.Main) {
                    onDone?.invoke(0, profiles.size)
                }
            } finally {
                // Clears the flag on every exit, including failure, so a later call can start a
                // new pass.
                backgroundRunning.set(false)
            }
        }
    }

    /**
     * 快速找到第一个可用节点（找到 needed 个可用后立即停止，其他节点后台测试）
     * 节点按地域优先级排序：香港 > 日本 > 新加坡 > 美国 > 台湾 > 韩国 > 其他
     */
    suspend fun findFirstAvailableNode(
        context: Context,
        profiles: List<Profile>,
        needed: Int = 2,
        maxConcurrency: Int = 8,
        timeoutMs: Int = 3000,
        onProgress: ((Int, Int) -> Unit)? = null
    ): Profile? = withContext(Dispatchers.Default) {
        // An empty list gives null without starting any test.
        if (profiles.isEmpty()) return@withContext null

        // available holds only this call's positive results, tested counts finished tests, and
        // testedIds decides which profiles the follow-up pass still needs to test.
        val available = ConcurrentHashMap<Long, Long>()
        val tested = AtomicInteger(0)
        val testedIds = ConcurrentHashMap<Long, Boolean>()

        // Checks the lowercased name for substrings and returns the first branch that matches. For
        // example, "Tokyo 02" gives 1 and "HK-01" gives 0; a name that matches no branch gives 10.
        fun getRegionPriority(name: String): Int {
            val lower = name.lowercase()
            return when {
                lower.contains("香港") || lower.contains("hk") || lower.contains("hong") -> 0
                lower.contains("日本") || lower.contains("jp") || lower.contains("japan") || lower.contains("tokyo") -> 1
                lower.contains("新加坡") || lower.contains("sg") || lower.contains("singapore") -> 2
                lower.contains("美国") || lower.contains("us") || lower.contains("america") || lower.contains("los") -> 3
                lower.contains("台湾") || lower.contains("tw") || lower.contains("taiwan") -> 4
                lower.contains("韩国") || lower.contains("kr") || lower.contains("korea") -> 5
                else -> 10
            }
        }

        // sortedBy is stable, so profiles with the same priority keep their input order. Tests are
        // launched in this sorted order.
        val sortedProfiles = profiles.sortedBy { getRegionPriority(it.name) }

        android.util.Log.d("RealLatencyTester", "findFirstAvailableNode: testing ${profiles.size} nodes, need $needed available")

        val semaphore = Semaphore(maxConcurrency)
        // A separate Job means cancelling it stops only this search, not the object's shared
        // scope.
        val testJob = Job()
        val testScope = CoroutineScope(Dispatchers.Default + testJob)

        sortedProfiles.forEach { profile ->
            testScope.launch {
                semaphore.acquire()
                try {
                    // Skips the test if the search stopped after this coroutine got its permit.
                    if (!testJob.isActive) return@launch
                    
                    val latency = testRealLatency(context, profile, timeoutMs)
                    cacheLatency(profile.id, latency)
                    NodeRegionManager.recordLatency(profile.id, latency)

                    // Marks the profile as tested only after its test returns. Profiles without
                    // this mark, including those cancelled while waiting for a permit, go to the
                    // background pass.
                    testedIds[profile.id] = true

                    if (latency > 0) {
                        available[profile.id] = latency
                        android.util.Log.d("RealLatencyTester", "findFirstAvailableNode: found available node ${profile.name} = ${latency}ms")
                    }

                    // The second progress argument is the number of available nodes found so far,
                    // not the total.
                    val done = tested.incrementAndGet()
                    // No progress is reported once the search has been stopped.
                    if (testJob.isActive) {
                        withContext(Dispatchers.Main) {
                            onProgress?.invoke(done, available.size)
                        }
                    }
                } finally {
                    semaphore.release()
                }
            }
        }

        // 等待找到 needed 个可用节点，或全部测试完成
        var waited = 0
        // Checks every 50 ms until enough nodes are found, every test has finished, or maxWait
        // runs out. With the default timeoutMs of 3000, the wait lasts at most 5000 ms.
        val maxWait = timeoutMs + 2000
        while (available.size < needed && tested.get() < profiles.size && waited < maxWait) {
            delay(50)
            waited += 50
        }

        // 停止所有测试任务
        testJob.cancel()

        android.util.Log.d("RealLatencyTester", "findFirstAvailableNode: stopping tests, found ${available.size} available nodes")

        // 剩余的未测试节点继续在后台测试
        val remainingToTest = sortedProfiles.filter { testedIds[it.id] != true }
        if (remainingToTest.isNotEmpty()) {
            android.util.Log.d("RealLatencyTester", "findFirstAvailableNode: continuing ${remainingToTest.size} nodes in background")
            // Launched on the object's scope, so it goes on after this function returns.
            scope.launch {
                testRemainingNodesInBackground(context, remainingToTest, timeoutMs)
            }
        }

        // 返回最快的可用节点
        val bestResult = available.entries.minByOrNull { it.value }
        val foundResult = bestResult?.let { (profileId, _) -> profiles.find { it.id == profileId } }

        android.util.Log.d("RealLatencyTester", "findFirstAvailableNode: tested ${tested.get()}, available ${available.size}, selected ${foundResult?.name}")

        foundResult
    }

    /**
     * 后台继续测试剩余节点
     */
    private suspend fun testRemainingNodesInBackground(
        context: Context,
        profiles: List<Profile>,
        timeoutMs: Int
    ) {
        // Up to six leftover profiles are tested at once.
        val semaphore = Semaphore(6)
        coroutineScope {
            profiles.map { profile ->
                async {
                    semaphore.acquire()
                    try {
                        // Skips profiles that already have a cache entry, for example from a
                        // background pass that ran in the meantime.
                        if (!latencyCache.containsKey(profile.id)) {
                            val latency = testRealLatency(context, profile, timeoutMs)
                            cacheLatency(profile.id, latency)
                            NodeRegionManager.recordLatency(profile.id, latency)
                            android.util.Log.d("RealLatencyTester", "Background test: ${profile.name} = ${latency}ms")
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("RealLatencyTester", "Background test failed for ${profile.name}: ${e.message}")
                    } finally {
                        semaphore.release()
                    }
                }
            }.awaitAll()
        }
        android.util.Log.d("RealLatencyTester", "Background testing complete, cache size: ${latencyCache.size}")
    }

    /**
     * 真正的延迟测试：使用 ss-local 启动 loopback 连接，然后通过代理访问目标 URL
     */
    suspend fun testRealLatency(context: Context, profile: Profile, timeoutMs: Int): Long = withContext(Dispatchers.Default) {
        // Declared before the try so that finally can release both on every return path.
        var process: Process? = null
        var connection: HttpURLConnection? = null
        // 创建临时的 shadowsocks 配置文件
        val configFile = File(context.cacheDir, "test_${profile.id}.json")
        try {
            // A free local port from the system, so that tests running at the same time never share one
            val localPort = java.net.ServerSocket(0).use { it.localPort }

            // The profile's JSON is the config that ss-local reads through -c.
            val configJson = profile.toJson().toString()
            configFile.writeText(configJson)

            // 使用 libss-local.so 启动本地代理
            val libDir = context.applicationInfo.nativeLibraryDir
            val ssLocalPath = File(libDir, "libss-local.so")
            
            // Returns -1 without caching when the binary is missing; finally still deletes the
            // config file.
            if (!ssLocalPath.exists()) {
                android.util.Log.e("RealLatencyTester", "ss-local not found: ${ssLocalPath.absolutePath}")
                return@withContext -1L
            }

            // 启动 ss-local：ss-local -b 127.0.0.1 -l localPort -t timeout -c config.json
            val cmd = arrayOf(
                ssLocalPath.absolutePath,
                "-b", "127.0.0.1",
                "-l", localPort.toString(),
                "-t", "10",  // 10秒超时
                "-c", configFile.absolutePath
            )

            process = Runtime.getRuntime().exec(cmd)

            // 等待进程启动（简单检查）
            delay(500)

            // 测试进程是否存活
            if (!isProcessRunning(process)) {
                android.util.Log.e("RealLatencyTester", "ss-local process exited early for ${profile.name}")
                return@withContext -1L
            }

            // 通过 SOCKS 代理访问目标
            val startTime = System.currentTimeMillis()
            val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", localPort))
            val url = URL("http://www.gstatic.com/generate_204")
            connection = url.openConnection(proxy) as HttpURLConnection
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.setRequestProperty("Connection", "close")
            connection.instanceFollowRedirects = false
            connection.useCaches = false

            // Reading responseCode sends the request. A connect or read timeout throws here and
            // ends up as -1 below.
            val code = connection.responseCode
            val latency = System.currentTimeMillis() - startTime

            // Only 200 or 204 counts as success. Redirects are not followed, so a 3xx response
            // counts as a failure.
            if (code == 200 || code == 204) {
                android.util.Log.d("RealLatencyTester", "Real test success: ${profile.name} = ${latency}ms")
                cacheLatency(profile.id, latency)
                latency
            } else {
                android.util.Log.w("RealLatencyTester", "Real test failed: ${profile.name}, code=$code")
                cacheLatency(profile.id, -1)
                -1L
            }
        } catch (e: CancellationException) {
            // A cancelled test measured nothing: no result is cached, so a later pass tests it again.
            throw e
        } catch (e: Exception) {
            android.util.Log.e("RealLatencyTester", "Real latency test failed for ${profile.name}: ${e.message}")
            cacheLatency(profile.id, -1)
            -1L
        } finally {
            // The connection and the config file are released, and the process is stopped, on
            // every return path. On API 26 and later, destroyForcibly is also called after destroy.
            connection?.disconnect()
            configFile.delete()
            process?.let {
                try {
                    it.destroy()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.destroyForcibly()
                    }
                } catch (e: Exception) {
                    android.util.Log.w("RealLatencyTester", "Failed to destroy process: ${e.message}")
                }
            }
        }
    }

    private fun isProcessRunning(process: Process): Boolean {
        return try {
            // exitValue throws IllegalThreadStateException while the process is still alive, so
            // getting a value back means it has exited.
            process.exitValue()
            false
        } catch (e: IllegalThreadStateException) {
            true
        }
    }

    fun cacheLatency(profileId: Long, latencyMs: Long) {
        // Overwrites any earlier value without checking it.
        latencyCache[profileId] = latencyMs
    }

    fun getCachedLatency(profileId: Long): Long? {
        return latencyCache[profileId]
    }

    fun isBackgroundRunning(): Boolean {
        return backgroundRunning.get()
    }

    fun clearCache() {
        // After a clear every profile counts as untested again, so testRemainingNodesInBackground
        // will test it again.
        latencyCache.clear()
    }
}

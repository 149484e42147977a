/*
 * Drives V2BoardRepository against the panel rule's server through login, registration, logout,
 * user info, subscription, notices, tickets, the plan list and node sync, reading each outcome as
 * a Kotlin Result. The repository is an object and ProxyPreferences is a singleton. So setUp and
 * tearDown clear the account, the plan cache, the read-notice marker and the cached info, and
 * tearDown also empties the profiles and the selection. Changes a test makes to the panel's JSON
 * last only until the rule resets it for the next test.
 */
package unnamed

import com.talvinor.android.database.PrivateDatabase
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import com.talvinor.android.v2board.V2BoardApiException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class V2BoardRepositoryTest {
    @get:Rule val panel = PanelServerRule()
    /**
     * This is a getter, so each use reads ProxyPreferences.instance afresh.
     */
    private val prefs get() = ProxyPreferences.instance
    private val repo = V2BoardRepository

    @Before
    fun setUp() {
        prefs.resetState()
        prefs.planListCache = ""
        prefs.lastReadNoticeId = 0
        repo.clearCache()
    }

    @After
    fun tearDown() {
        prefs.resetState()
        prefs.planListCache = ""
        prefs.lastReadNoticeId = 0
        prefs.profileId = 0
        PrivateDatabase.profileDao.deleteAll()
    }

    /**
     * getOrThrow makes a failed login fail the test at once, with the panel's error.
     */
    private fun login(email: String = "pro@example.com") = runBlocking { repo.login(email, "password123") }.getOrThrow()

    /**
     * Returns the exception of a failed Result; a success makes !! throw instead.
     */
    private fun failure(result: Result<*>) = result.exceptionOrNull()!!

    @Test
    fun loginRegisterAndLogout() = runBlocking {
        val wrong = failure(repo.login("pro@example.com", "nope"))
        assertTrue(wrong is V2BoardApiException)
        assertEquals("Incorrect email or password", wrong.message)
        assertFalse(prefs.isLoggedIn)

        val session = login()
        assertEquals(session.authData, prefs.token)
        assertEquals("pro@example.com", prefs.email)
        assertTrue(prefs.isLoggedIn)

        assertEquals("Email already exists", failure(repo.register("pro@example.com", "password123", null)).message)
        assertEquals("Invalid invite code", failure(repo.register("new@example.com", "password123", "BAD")).message)
        // A successful registration also switches the stored email to the new account.
        assertTrue(repo.register("new@example.com", "password123", "WELCOME1").isSuccess)
        assertEquals("new@example.com", prefs.email)

        val oldToken = prefs.token
        assertTrue(repo.logout().getOrThrow())
        assertEquals("", prefs.token)
        assertFalse(prefs.isLoggedIn)
        // Logout also sets the node mode to "free", besides clearing the token.
        assertEquals("free", prefs.nodeSelectMode)
        // the panel ended the session too: the old token now gets 401
        prefs.token = oldToken
        assertEquals("HTTP 401: Unauthorized", failure(repo.getNotices()).message)
    }

    @Test
    fun userInfoAndSubscriptionDecideValidity() = runBlocking {
        login()
        val info = repo.getUserInfo().getOrThrow()
        assertEquals(1L, info.userId)
        // 5368709120 bytes is 5 × 1024³, which formatTraffic shows as "5.00 GB"; the total,
        // 107374182400, is 100 × 1024³.
        assertEquals(5368709120L, prefs.usedTraffic)
        assertEquals(107374182400L, prefs.totalTraffic)
        val cached = repo.cachedUserInfo!!
        assertEquals("pro@example.com", cached.email)
        assertEquals("5.00 GB", cached.formatTraffic(cached.usedTraffic))
        // Both isSessionValid and hasValidSubscription hold for the paid account after
        // getUserInfo.
        assertTrue(repo.hasValidSubscription() && repo.isSessionValid)

        val subscribe = repo.getSubscribe().getOrThrow()
        assertEquals(subscribe.subscribeUrl, prefs.subscribeUrl)
        assertTrue(prefs.subscribeUrl.startsWith(panel.baseUrl))

        login("expired@example.com")
        // getUserInfo refreshes the cached info before each check, so the verdict is about the
        // account just logged in.
        repo.getUserInfo()
        assertFalse(repo.hasValidSubscription())
        login("free@example.com")
        repo.getUserInfo()
        assertFalse(repo.hasValidSubscription())
        repo.clearCache()
        assertNull(repo.cachedUserInfo)
    }

    @Test
    fun noticesHideUnpublishedAndTrackUnread() = runBlocking {
        login()
        val notices = repo.getNotices().getOrThrow()
        assertEquals(listOf(1L, 2L), notices.map { it.id })
        // notice 2 is a day old and unread; notice 1 is older than a week
        assertTrue(repo.hasUnreadNotices())
        // Saving marks the newest notice id, 2, as read, so no unread notice remains.
        repo.saveLatestNoticeTime(notices)
        assertEquals(2L, prefs.lastReadNoticeId)
        assertFalse(repo.hasUnreadNotices())
    }

    @Test
    fun ticketOpenReplyClose() = runBlocking {
        login()
        assertTrue(repo.createTicket("Cannot connect", "Nothing works", 2).isSuccess)
        val created = repo.getTickets().getOrThrow().single { it.subject == "Cannot connect" }
        // The level passed when creating the ticket, 2, comes back on the listed ticket.
        assertEquals(2, created.level)
        assertTrue(repo.replyTicket(created.id, "Still broken").isSuccess)
        val detail = repo.getTicketDetail(created.id).getOrThrow()
        assertEquals(listOf("Nothing works", "Still broken"), detail.messages!!.map { it.message })
        // Both messages were written by this user, so both are marked isMe, in the order they were
        // sent.
        assertTrue(detail.messages!!.all { it.isMe })

        assertTrue(repo.closeTicket(created.id).isSuccess)
        // After closing, the detail's status reads 2.
        assertEquals(2, repo.getTicketDetail(created.id).getOrThrow().status)
        // a closed ticket takes no reply; an unknown one has no detail
        assertEquals("HTTP 400: Bad Request", failure(repo.replyTicket(created.id, "Hello?")).message)
        assertTrue(repo.getTicketDetail(9999).isFailure)
    }

    @Test
    fun callsWithoutTokenFailBeforeAnyRequest() = runBlocking {
        // a request would answer 401; these fail first, with the code's own message
        assertEquals("未登录", failure(repo.getNotices()).message)
        assertEquals("未登录", failure(repo.getTickets()).message)
        assertEquals("未登录", failure(repo.createTicket("s", "m", 1)).message)
        // Notices, tickets, ticket creation and plans fail with "未登录", while user info and
        // subscription fail with "Not logged in".
        assertEquals("Not logged in", failure(repo.getUserInfo()).message)
        assertEquals("Not logged in", failure(repo.getSubscribe()).message)
        assertEquals("未登录", failure(repo.getPlanList()).message)
        // hasUnreadNotices answers false instead of failing when there is no token.
        assertFalse(repo.hasUnreadNotices())
    }

    @Test
    fun planListIsCachedThenRefreshedAndFallsBack() = runBlocking {
        login()
        // the hidden plan is not on sale
        assertEquals(listOf("Basic"), repo.getPlanList().getOrThrow().map { it.name })
        // plans is the server's live JSON, so editing it changes what the next request returns
        // without touching the local cache.
        val plans = panel.server.data().getAsJsonArray("plans")
        plans[0].asJsonObject.addProperty("name", "Basic+")
        // fresh cache: no request
        assertEquals("Basic", repo.getPlanList().getOrThrow()[0].name)
        // forceRefresh skips a fresh cache and fetches.
        assertEquals("Basic+", repo.getPlanList(forceRefresh = true).getOrThrow()[0].name)
        plans[0].asJsonObject.addProperty("name", "Basic++")
        // stale cache: fetched again
        prefs.planListCacheTime = System.currentTimeMillis() - 2 * 60 * 60 * 1000L
        assertEquals("Basic++", repo.getPlanList().getOrThrow()[0].name)
        // the panel refuses (stale session): the cache of any age is the fallback
        prefs.planListCacheTime = 1L
        prefs.token = "Bearer expired"
        assertEquals("Basic++", repo.getPlanList().getOrThrow()[0].name)
        // With the cache emptied there is no fallback, and the panel's 401 comes through as the
        // failure.
        prefs.planListCache = ""
        assertEquals("HTTP 401: Unauthorized", failure(repo.getPlanList()).message)
    }

    @Test
    fun syncNodesReplacesV2BoardProfilesKeepingTheSelectedOne() = runBlocking {
        PrivateDatabase.profileDao.deleteAll()
        val selected = ProfileManager.insertProfile(Profile(name = "old node", urlGroup = "V2Board"))
        ProfileManager.insertProfile(Profile(name = "stale node", urlGroup = "V2Board"))
        prefs.profileId = selected.id
        login()
        // The subscription gives 3 nodes; the stale unselected profile is removed and the selected
        // one stays first, leaving 4 in the group.
        assertEquals(3, repo.syncNodes().getOrThrow())
        val synced = ProfileManager.getProfilesByGroup("V2Board")
        assertEquals(listOf("old node", "香港 01", "日本 01", "美国 01"), synced.map { it.name })
        assertTrue(synced.drop(1).all { it.host == "127.0.0.1" && it.port > 0 })
        // neither the secret subscription URL nor the start of its content goes to the log
        val content = java.net.URL(prefs.subscribeUrl).readText().take(40)
        assertTrue(ShadowLog.getLogs().none { prefs.subscribeUrl in it.msg || content in it.msg })

        // an expired account's subscription lists no nodes: nothing is replaced
        login("expired@example.com")
        prefs.subscribeUrl = ""
        assertEquals("No nodes found in subscribe", failure(repo.syncNodes()).message)
        assertEquals(4, ProfileManager.getProfilesByGroup("V2Board").size)
    }
}

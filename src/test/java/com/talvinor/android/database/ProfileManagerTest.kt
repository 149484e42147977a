/*
 * Exercises ProfileManager over the real profile table. It covers insertion order, update and
 * reload, ordered and group listing, delete and id clashes, and the lookup of the selected profile
 * together with its UDP fallback. Rows and the selected id are wiped before and after each test,
 * so order numbers start from zero every time.
 */
package com.talvinor.android.database

import android.database.sqlite.SQLiteConstraintException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ProxyPreferences

@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    /**
     * Runs on both sides of every test, so stored rows and the selected profile id never leak into
     * the next test.
     */
    @Before
    @After
    fun clear() {
        PrivateDatabase.profileDao.deleteAll()
        ProxyPreferences.instance.publicStore.putNullableLong("profileId", null)
    }

    private fun insert(name: String, group: String?) =
        ProfileManager.insertProfile(Profile(name = name, host = "127.0.0.1", urlGroup = group))

    @Test
    fun insertUpdateByGroupOrderedDelete() {
        val a = insert("a", "V2Board")
        val b = insert("b", null)
        val c = insert("c", "V2Board")
        // Each insert gets the next userOrder, starting from 0 in an empty table.
        assertEquals(listOf(0L, 1L, 2L), listOf(a, b, c).map { it.userOrder })
        a.userOrder = 5
        a.subscription = Profile.SubscriptionStatus.Active
        a.udpFallback = b.id
        // One row changed; the reload below shows that the subscription status and the UDP
        // fallback id survive the round trip.
        assertEquals(1, PrivateDatabase.profileDao.update(a))
        assertEquals(a, ProfileManager.getProfile(a.id))
        // The full list follows userOrder: b (1), c (2), then a (5).
        assertEquals(listOf("b", "c", "a"), ProfileManager.getAllProfiles()!!.map { it.name })
        // The group list puts a before c even though a's userOrder is now the higher one, and the
        // profile with no group is left out.
        assertEquals(listOf("a", "c"), ProfileManager.getProfilesByGroup("V2Board").map { it.name })
        ProfileManager.deleteProfile(c.id)
        assertNull(ProfileManager.getProfile(c.id))
        assertEquals(listOf("a"), ProfileManager.getProfilesByGroup("V2Board").map { it.name })
        // a given id is kept; a clash aborts the insert
        assertThrows(SQLiteConstraintException::class.java) { ProfileManager.insertProfile(Profile(id = b.id)) }
    }

    @Test
    fun selectedProfilesComeWithTheirUdpFallback() {
        val udp = insert("udp", null)
        val main = ProfileManager.insertProfile(Profile(name = "main", udpFallback = udp.id))
        ProxyPreferences.instance.profileId = main.id
        // The selected profile comes paired with the profile its udpFallback id points to.
        assertEquals(main to udp, ProfileManager.getSelectedProfiles())
        ProxyPreferences.instance.profileId = main.id + 100
        // An id with no row gives null rather than a pair.
        assertNull(ProfileManager.getSelectedProfiles())
    }
}

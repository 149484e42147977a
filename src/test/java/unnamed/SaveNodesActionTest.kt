/*
 * Checks saveNodesAction on a database of two synced profiles, the second one selected, plus one
 * profile outside the group. It should report two saved nodes and remove the unselected old
 * profile. The selected one should stay ahead of the new ones, and the outside profile should be
 * untouched.
 */
package unnamed

import com.talvinor.android.database.PrivateDatabase
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveNodesActionTest {
    @Test
    fun replacesSyncedNodesButKeepsTheSelectedOne() = runBlocking {
        PrivateDatabase.profileDao.deleteAll()
        val old = listOf("old1", "old2").map { ProfileManager.insertProfile(Profile(name = it, urlGroup = "V2Board")) }
        val own = ProfileManager.insertProfile(Profile(name = "own"))
        ProxyPreferences.instance.profileId = old[1].id
        val nodes = listOf("n1", "n2").map { Profile(name = it).apply { setSource("V2Board") } }
        assertEquals(Result.success(2), saveNodesAction(nodes))
        assertEquals(listOf("old2", "n1", "n2"), ProfileManager.getProfilesByGroup("V2Board").map { it.name })
        assertEquals(own, ProfileManager.getProfile(own.id))
        PrivateDatabase.profileDao.deleteAll()
        // The selection lives in the public store, so it is cleared there as well as the profiles.
        ProxyPreferences.instance.publicStore.putNullableLong("profileId", null)
    }
}

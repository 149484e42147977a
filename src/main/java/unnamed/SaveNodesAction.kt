/*
 * Replaces the stored V2Board group of profiles with the given list: old group members are
 * deleted, the new ones are inserted one by one, and the group is read back to log any shortfall.
 * A failure on one profile is logged and skipped rather than aborting the rest.
 */
package unnamed

import android.util.Log

import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager

suspend fun saveNodesAction(profiles: List<Profile>): Result<Int> = try {
    // 首先删除所有旧的V2Board配置文件（跳过正在使用的）
    val existingV2BoardProfiles = ProfileManager.getProfilesByGroup("V2Board")

    existingV2BoardProfiles.forEach { profile ->
        try {
            // 检查是否是当前正在使用的配置文件
            val selectedProfileId = ProfileManager.getSelectedProfiles()?.first?.id
            if (selectedProfileId == null || profile.id != selectedProfileId) {
                ProfileManager.deleteProfile(profile.id)
            }
        } catch (e: Exception) {
            Log.w("V2BoardRepository", "saveNodesToDatabase: failed to delete profile ${profile.name} (id=${profile.id})", e)
        }
    }

    var successCount = 0
    var failureCount = 0

    profiles.forEachIndexed { index, profile ->
        try {
            ProfileManager.insertProfile(profile)
            successCount++
        } catch (e: Exception) {
            failureCount++
            Log.e("V2BoardRepository", "saveNodesToDatabase: exception saving profile[$index] = ${profile.name}", e)
        }
    }

    // 验证数据库中的数据
    val dbProfiles = ProfileManager.getProfilesByGroup("V2Board")
    if (dbProfiles.size < profiles.size) {
        Log.w("V2BoardRepository", "saveNodesToDatabase: WARNING - saved ${dbProfiles.size} profiles but expected ${profiles.size}")
    }

    // The count covers inserts that did not throw, not the rows read back from the database.
    Result.success(successCount)
} catch (e: Exception) {
    Log.e("V2BoardRepository", "Save nodes failed", e)
    Result.failure(e)
}

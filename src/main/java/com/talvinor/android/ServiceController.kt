/*
 * Writes the ss-local JSON of the given or selected profile to a file in device-protected storage,
 * and deletes that file when there is no profile.
 */
package com.talvinor.android

import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import java.io.File

/**
 * Keeps a copy of the selected profile in device-protected storage, readable before the user
 * unlocks the device (direct boot).
 */
object ServiceController {
    val directBootProfile: File
        get() = File(App.context().createDeviceProtectedStorageContext().noBackupFilesDir, "directBootProfile.json")

    @JvmOverloads
    fun update(profile: Profile? = ProfileManager.getSelectedProfiles()?.first) {
        if (profile == null) directBootProfile.delete() else directBootProfile.writeText(profile.toJson().toString())
    }
}

/*
 * Works out once, on first use, whether direct boot can be relied on: it needs API level 24 or
 * higher and active per-user file encryption.
 */
package com.talvinor.android

import android.app.admin.DevicePolicyManager
import android.os.Build

object Core {
    /** Direct boot needs file-based encryption, which is active per user. */
    val directBootSupported by lazy {
        Build.VERSION.SDK_INT >= 24 && (App.context().getSystemService(DevicePolicyManager::class.java))
            ?.storageEncryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
    }
}

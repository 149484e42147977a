/*
 * Thin layer over the profile DAO that also resolves the selected profile from the id stored in
 * the settings.
 */
package com.talvinor.android.database

import unnamed.ProxyPreferences

/** The stored profiles (proxy nodes), through [PrivateDatabase.profileDao]. */
object ProfileManager {
    private val dao get() = PrivateDatabase.profileDao

    /** Keeps the profile's id (0 lets the database pick one) and puts it after the last one. */
    fun insertProfile(profile: Profile): Profile {
        // A null maximum becomes 0.
        profile.userOrder = dao.getMaxUserOrder() ?: 0
        profile.id = dao.insert(profile)
        return profile
    }

    fun getProfile(id: Long): Profile? = dao.getById(id)

    fun getAllProfiles(): List<Profile>? = dao.getAllOrdered()

    fun getProfilesByGroup(group: String): List<Profile> = dao.getByUrlGroup(group)

    fun deleteProfile(id: Long) {
        dao.deleteById(id)
    }

    /** The selected profile with its UDP-fallback profile, or null when none is selected. */
    fun getSelectedProfiles(): Pair<Profile, Profile?>? {
        // An id that matches no row gives null too; a fallback id that is unset or not found just
        // leaves the second value null.
        val profile = getProfile(ProxyPreferences.instance.profileId) ?: return null
        return profile to profile.udpFallback?.let { getProfile(it) }
    }
}

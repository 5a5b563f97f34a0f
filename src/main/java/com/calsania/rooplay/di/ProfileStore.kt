/*
 * Reads and writes the selected profile id in preferences, under a key built from the logged-in
 * user id.
 */
package com.calsania.rooplay.di

import app.core.preferences.PreferenceStore
import com.calsania.lucy.client.IClientManager
import com.calsania.rooplay.repository.RpUserRepository

/**
 * The id of the selected profile, kept per account so the profile is selected again after the
 * next login. Without a stored id, RpUserRepository picks the account's profile.
 */
class ProfileStore(
    private val preferences: PreferenceStore,
    private val client: IClientManager,
    private val repository: RpUserRepository
) {
    /**
     * The key is built on every call, so a different logged-in user reads and writes a different
     * entry.
     */
    private fun key() = "profile.SelectedId." + client.loginUserId

    // "" when no profile is stored or picked.
    fun getProfileId(): String = preferences.getString(key(), "").ifEmpty { repository.GetAutoProfileId() }

    /**
     * Stores the id only for the current user; storing an empty id makes getProfileId fall back to
     * the repository again.
     */
    fun setProfileId(id: String) {
        preferences.putString(key(), id)
    }
}

package com.calsania.rooplay.di

import app.core.preferences.PreferenceStore

/**
 * The id of the selected profile, kept so the profile is selected again after the next login.
 */
class ProfileStore(private val preferences: PreferenceStore) {
    // "" when no profile has been selected.
    fun getProfileId(): String = preferences.getString("profile.SelectedId", "")

    fun setProfileId(id: String) {
        preferences.putString("profile.SelectedId", id)
    }
}

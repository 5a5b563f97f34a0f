/*
 * Lists the user client's profile displays and sends a selection request for a chosen one. Refresh
 * builds Profiles from displays with non-empty names, resolving each avatar to a drawable id.
 * SelectProfile checks the id against those displays, holds IsCalling true during the request, and
 * stores the id in the profile store before posting CallSuccess on a "Success" result; other
 * results and request failures post to CallFailure.
 */
package com.calsania.rooplay.view.profileselect

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import app.ui.ResourceLoader
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.avatarIconPath
import com.calsania.rooplay.util.displayName
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.view.profileselect.ui.ProfileModel

class ProfileSelectViewModel : ViewModel() {

    private val _resourceCache: ResourceLoader
    private val _rpUser: RpUserClient

    /**
     * Null until Refresh or a selection first sets it; true while a request is pending.
     */
    private val _isCalling: MutableLiveData<Boolean>
    private val _callSuccess: SingleLiveEvent<RpUserProfileSelectResponse>
    private val _callFailure: SingleLiveEvent<ServiceError>
    private val _profiles: MutableLiveData<List<ProfileModel>>

    val IsCalling: LiveData<Boolean> get() { return _isCalling }
    val CallSuccess: LiveData<RpUserProfileSelectResponse> get() { return _callSuccess }
    val CallFailure: LiveData<ServiceError> get() { return _callFailure }
    val Profiles: LiveData<List<ProfileModel>> get() { return _profiles }

    init {
        // The config provider is requested but its result is not kept.
        ServiceLocator.getInstance().getConfig()
        _resourceCache = ServiceLocator.getInstance().getResourceCache()
        _rpUser = ServiceLocator.getInstance().getOnline().rpUser

        _isCalling = MutableLiveData()

        _callSuccess = SingleLiveEvent()
        _callFailure = SingleLiveEvent()

        _profiles = MutableLiveData()
    }

    fun SelectProfile(id: String) {
        // Drops the call while a request is in flight, so only one selection runs at a time.
        if (_isCalling.value == true) return

        val profile = _rpUser.profileDisplays.firstOrNull { it.id == id }

        // An id missing from the cached displays fails locally with code 0 and never reaches the
        // network.
        if (profile == null) {
            _callFailure.value = ServiceError(0, "Profile does not exist.")
            return
        }

        _isCalling.value = true

        _rpUser.SelectProfile(id)
            .WithSuccessHandler { response ->
                if (response.result == "Success") {
                    // The id is stored before CallSuccess fires, so observers of success can read
                    // the new id.
                    ServiceLocator.getInstance().getProfileStore().setProfileId(id)
                    _callSuccess.value = response
                } else {
                    _callFailure.value = ServiceError(0, response.result)
                }

                // Both handlers clear the flag, so any outcome re-enables selection.
                _isCalling.value = false
            }
            .WithFailureHandler { _, statusCode, _ ->
                _callFailure.value = ServiceError(statusCode, "unknown error occurred")
                _isCalling.value = false
            }
            .Execute()
    }

    fun Refresh() {
        // A selection still in flight keeps the flag set.
        _isCalling.value = _isCalling.value ?: false
        // Nameless displays are dropped and order is kept; five displays with one empty name yield
        // four items.
        _profiles.value = _rpUser.profileDisplays
            .asSequence()
            .filter { it.name.count() > 0 }
            .map(this::GetProfileModel)
            .toList()
    }

    private fun GetProfileModel(profile: RpUserProfileDisplayDto): ProfileModel {
        val name = displayName(profile)

        // An avatar id the client cannot resolve falls back to its default, so each item still
        // gets an icon.
        val avatar = _rpUser.GetAvatarById(profile.avatar) ?: _rpUser.avatarDefault
        val iconRes = _resourceCache.getResourceId(avatarIconPath(avatar))

        return ProfileModel(profile.id, name, iconRes)
    }
}

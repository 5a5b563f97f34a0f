/*
 * Holds the profile being built. The name arrives as typed; age, avatar and interests are kept as
 * ids, and each change rebuilds that list of models with its selection marks. selectedPage and
 * isCreating are LiveData the parent and pages observe. continueClicked advances the page and, on
 * the last page, sends CreateProfile with the collected values. The outcome arrives once, through
 * createdResponse or error, and isCreating is true only while the request is in flight.
 */
package com.calsania.rooplay.view.profilecreate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError
import com.calsania.rooplay.util.avatarIconPath
import com.calsania.rooplay.util.interestBackgroundPath
import com.calsania.rooplay.util.interestIconPath
import com.calsania.rooplay.view.profilecreate.age.AgeModel
import com.calsania.rooplay.view.profilecreate.avatar.AvatarModel
import com.calsania.rooplay.view.profilecreate.interest.InterestModel

/**
 * Shared by ProfileCreateFragment and its pages: keeps the choices, moves page by page and creates
 * the profile from the last page.
 */
class ProfileCreateViewModel : ViewModel() {
    private val resourceCache = ServiceLocator.getInstance().getResourceCache()
    private val rpUser = ServiceLocator.getInstance().getOnline().rpUser

    // Name, age, avatar and interests, as ProfileCreatePagerAdapter orders the pages.
    private val pageCount = 4

    /**
     * These ids start empty and are replaced by the tapped id; they are sent as they stand when
     * the profile is created.
     */
    private var ageId = ""
    private var avatarId = ""
    /**
     * No duplicates can build up, since a second tap on an id removes it.
     */
    private val interestIds = mutableListOf<String>()

    private val _selectedPage = MutableLiveData<Int>()
    private val _isCreating = MutableLiveData<Boolean>()
    private val _createdResponse = SingleLiveEvent<RpUserProfileCreateResponse>()
    private val _error = SingleLiveEvent<ServiceError>()
    private val _name = MutableLiveData<String>()
    private val _ages = MutableLiveData<List<AgeModel>>()
    private val _avatars = MutableLiveData<List<AvatarModel>>()
    private val _interests = MutableLiveData<List<InterestModel>>()

    val selectedPage: LiveData<Int> get() = _selectedPage
    val isCreating: LiveData<Boolean> get() = _isCreating
    val createdResponse: LiveData<RpUserProfileCreateResponse> get() = _createdResponse
    val error: LiveData<ServiceError> get() = _error
    val name: LiveData<String> get() = _name
    val ages: LiveData<List<AgeModel>> get() = _ages
    val interests: LiveData<List<InterestModel>> get() = _interests

    fun avatars(): LiveData<List<AvatarModel>> = _avatars

    /**
     * Starts on the first page; a view rebuilt later keeps the page and the choices made.
     */
    fun load() {
        if (_selectedPage.value == null) _selectedPage.value = 0
        if (_isCreating.value == null) _isCreating.value = false
    }

    fun selectPage(index: Int) {
        // The pager and the radio group echo each other's selection, so an unchanged page is
        // ignored.
        if (_selectedPage.value == index) return
        _selectedPage.value = index
    }

    /**
     * Moves to the next page; on the last page the profile is created.
     */
    fun continueClicked() {
        // A tap while creating is ignored, so only one CreateProfile request runs at a time.
        if (_isCreating.value == true) return
        val page = _selectedPage.value ?: 0
        // With pageCount 4, pages 0, 1 and 2 move on by one, and page 3 creates the profile.
        if (page < pageCount - 1) {
            selectPage(page + 1)
        } else {
            create()
        }
    }

    fun nameChanged(name: String) {
        // Unchanged text is not posted again, so observers are not woken for the same name.
        if (_name.value != name) _name.value = name
    }

    fun loadAges() {
        // Background is always 0 here, and isSelected marks the def whose id equals the stored
        // ageId.
        _ages.value = rpUser.AgeDefs.map { AgeModel(it.id, it.title, 0, it.id == ageId) }
    }

    fun selectAge(id: String) {
        ageId = id
        loadAges()
    }

    fun loadAvatars() {
        // The icon path depends on selection, so one tap changes two icons: the previous choice
        // and the new one.
        _avatars.value = rpUser.AvatarDefs.map {
            val isSelected = it.id == avatarId
            AvatarModel(it.id, resourceCache.getResourceId(avatarIconPath(it, isSelected)), isSelected)
        }
    }

    fun selectAvatar(id: String) {
        avatarId = id
        loadAvatars()
    }

    fun loadInterests() {
        _interests.value = rpUser.InterestDefs.map {
            InterestModel(
                it.id,
                resourceCache.getResourceId(interestBackgroundPath(it)),
                resourceCache.getResourceId(interestIconPath(it)),
                interestIds.contains(it.id)
            )
        }
    }

    // A click toggles the interest.
    fun onInterestClicked(id: String) {
        // remove returns false when the id was absent, and only then is it added; for example,
        // taps on a, b, a leave [b].
        if (!interestIds.remove(id)) interestIds.add(id)
        loadInterests()
    }

    private fun create() {
        _isCreating.value = true
        // The name falls back to empty when none was typed. toList sends a copy of the interests,
        // so later taps do not change the request.
        rpUser.CreateProfile(_name.value ?: "", ageId, avatarId, interestIds.toList())
            .WithSuccessHandler { response ->
                if (response.result == "Success") {
                    // RpUserClient has selected the new profile; it is selected again after the
                    // next login.
                    ServiceLocator.getInstance().getProfileStore().setProfileId(response.profile!!.id)
                    // The profile id is stored before the view receives the response; a Success
                    // response must carry profile for the !! to pass.
                    _createdResponse.value = response
                } else {
                    _error.value = ServiceError(0, response.result)
                }
                // The flag is cleared after the outcome is posted, in both branches.
                _isCreating.value = false
            }
            .WithFailureHandler { _, code, _ ->
                _error.value = ServiceError(code, "unknown error occurred")
                _isCreating.value = false
            }
            .Execute()
    }
}

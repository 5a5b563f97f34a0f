/*
 * Builds requests for a user and profile service and keeps a local cache of the selected profile
 * and of the definition lists that come back with it. Each public call creates a request with
 * ServiceRequestFactory.Create(...).WithBody(...) and returns it. Some calls also attach a
 * WithSuccessHandler callback, and local state changes only inside those callbacks, never when the
 * method is called. Init clears the profile state and loads the display list and the age, avatar
 * and interest definitions. SelectProfile, CreateProfile or UpdateProfile then set _profile, which
 * PlayStart, PlayEnd, RedeemBonusStar, UpdateChallenge and UpdateFavouriteApp read through !! and
 * so throw if no profile is set.
 */
package com.calsania.lucy.client.rpuser

import com.calsania.lucy.client.rpapp.dto.RpAppStatDto
import com.calsania.lucy.client.rpuser.dto.RpUserAgeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserAppRequest
import com.calsania.lucy.client.rpuser.dto.RpUserAppResponse
import com.calsania.lucy.client.rpuser.dto.RpUserAvatarDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemRequest
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.lucy.client.rpuser.dto.RpUserInitRequest
import com.calsania.lucy.client.rpuser.dto.RpUserInitResponse
import com.calsania.lucy.client.rpuser.dto.RpUserInterestDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserMailingRequest
import com.calsania.lucy.client.rpuser.dto.RpUserMailingResponse
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndRequest
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartRequest
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileBonusStarDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileCreateResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileSelectResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateChallengeRequest
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateChallengeResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileUpdateRequest
import com.calsania.lucy.client.rpuser.dto.RpUserSupportRequest
import com.calsania.lucy.client.rpuser.dto.RpUserSupportResponse
import com.calsania.lucy.client.rpuser.dto.RpUserUpdateFavouriteAppRequest
import com.calsania.lucy.client.rpuser.dto.RpUserUpdateFavouriteAppResponse
import com.calsania.lucy.servicerequest.IServiceRequest
import com.calsania.lucy.servicerequest.ServiceRequestFactory
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class RpUserClient(_requestFactory: ServiceRequestFactory) {
	private val _requestFactory = _requestFactory

	/**
	 * Null until a SelectProfile, CreateProfile or UpdateProfile handler sets it, and set back to
	 * null by Init's handler.
	 */
	private var _profile: RpUserProfileDto? = null
	/**
	 * Not put into _avatarDefsById, so GetAvatarById returns it only if a loaded definition
	 * happens to share its id.
	 */
	val avatarDefault = RpUserAvatarDefDto("-1", "icon_avatar_guest")

	/**
	 * Each definition type is kept twice: the list keeps server order for the public getters, and
	 * the map gives lookup by id. The Set methods clear and refill both together so they stay in
	 * step. With a duplicate id the list keeps both entries but the map keeps only the last.
	 */
	private val _ageDefs = ArrayList<RpUserAgeDefDto>()
	private val _ageDefsById = LinkedHashMap<String, RpUserAgeDefDto>()
	private val _avatarDefs = ArrayList<RpUserAvatarDefDto>()
	private val _avatarDefsById = LinkedHashMap<String, RpUserAvatarDefDto>()
	private val _interestDefs = ArrayList<RpUserInterestDefDto>()
	private val _interestDefsById = LinkedHashMap<String, RpUserInterestDefDto>()
	private val _profileDisplays = ArrayList<RpUserProfileDisplayDto>()
	private val _profileDisplaysById = LinkedHashMap<String, RpUserProfileDisplayDto>()
	/**
	 * Filled only by SetProfile from the profile's own list.
	 */
	private val _recentAppIds = ArrayList<String>()
	/**
	 * A LinkedHashSet, so adding an id twice keeps one entry and the insertion order is preserved.
	 */
	private val _favouriteAppIds = LinkedHashSet<String>()

	private val _appProgressById = LinkedHashMap<String, RpUserProfileProgressAppDto>()
	private val _categoryProgressById = LinkedHashMap<String, RpUserProfileProgressAppCategoryDto>()

	private fun SetAgeDefs(ageDefs: List<RpUserAgeDefDto>) {
		_ageDefs.clear()
		_ageDefsById.clear()
		for (age in ageDefs) {
			_ageDefs.add(age)
			_ageDefsById.put(age.id, age)
		}
	}

	/**
	 * put replaces any entry with the same appId, so the latest server value wins.
	 */
	private fun SetAppProgress(appProgress: RpUserProfileProgressAppDto) {
		_appProgressById.put(appProgress.appId, appProgress)
	}

	private fun SetAvatarDefs(avatarDefs: List<RpUserAvatarDefDto>) {
		_avatarDefs.clear()
		_avatarDefsById.clear()
		for (avatar in avatarDefs) {
			_avatarDefs.add(avatar)
			_avatarDefsById.put(avatar.id, avatar)
		}
	}

	private fun SetCategoryProgress(categoryProgress: RpUserProfileProgressAppCategoryDto) {
		_categoryProgressById.put(categoryProgress.categoryId, categoryProgress)
	}

	private fun SetInterestDefs(interestDefs: List<RpUserInterestDefDto>) {
		_interestDefs.clear()
		_interestDefsById.clear()
		for (interest in interestDefs) {
			_interestDefs.add(interest)
			_interestDefsById.put(interest.id, interest)
		}
	}

	/**
	 * _profile must be assigned before SetVerifiedBonusStars, because that method writes through
	 * _profile!! and would throw on the first selection if the order were swapped.
	 */
	private fun SetProfile(profile: RpUserProfileDto) {
		_profile = profile
		SetVerifiedBonusStars(profile.bonusStars)

		// Clearing first means no progress, recent or favourite entries from a previously selected
		// profile survive the switch.
		_appProgressById.clear()
		_categoryProgressById.clear()
		_recentAppIds.clear()
		_favouriteAppIds.clear()

		if (profile.appProgress != null) {
			for (appProgress in profile.appProgress) {
				SetAppProgress(appProgress)
			}
		}
		if (profile.categoryProgress != null) {
			for (categoryProgress in profile.categoryProgress) {
				SetCategoryProgress(categoryProgress)
			}
		}
		// A null list from the server counts as empty, so these collections end up empty rather
		// than failing.
		_recentAppIds.addAll(profile.recentAppIds ?: emptyList())
		_favouriteAppIds.addAll(profile.favouriteAppIds ?: emptyList())
	}

	private fun SetProfileDisplays(profileDisplays: List<RpUserProfileDisplayDto>) {
		_profileDisplays.clear()
		_profileDisplaysById.clear()
		for (profileDisplay in profileDisplays) {
			_profileDisplays.add(profileDisplay)
			_profileDisplaysById.put(profileDisplay.id, profileDisplay)
		}
	}

	// Keeps only the bonus stars that still have a positive quantity
	private fun SetVerifiedBonusStars(bonusStars: List<RpUserProfileBonusStarDto>) {
		// The profile gets a new filtered ArrayList, so quantities of 0 or below are dropped:
		// stars with quantities [2, 0, -1] leave only the 2. This throws if no profile is set.
		_profile!!.bonusStars = ArrayList(bonusStars.filter { it.quantity > 0 })
	}

	/**
	 * Sends a single stat entry for appId with its duration. It needs no selected profile and has
	 * no handler, so _recentAppIds is not changed locally.
	 */
	fun AddRecentAppId(distribution: String, appId: String, duration: Int): IServiceRequest<RpUserAppResponse> {
		val user = RpUserAppRequest(distribution, listOf(
			RpAppStatDto(appId, duration)
		));

		// Send Request
		val req = _requestFactory.Create(RpUserAppResponse::class).WithBody(user);
		return req;
	}

	fun CreateProfile(name: String, ageId: String, avatarId: String, interestIds: List<String>): IServiceRequest<RpUserProfileCreateResponse> {
		// ZONE_OFFSET is in milliseconds and excludes daylight saving, so dividing by 60000 gives
		// minutes: UTC+2 is 7,200,000 ms, which becomes 120.
		val user = RpUserProfileCreateRequest(name, ageId, avatarId, interestIds, Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000);

		// Send Request
		val req = _requestFactory
			.Create(RpUserProfileCreateResponse::class)
			.WithBody(user);

		// State changes only when result is exactly "Success". A success response with no profile
		// throws at the !!.
		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				val profile = resp.profile!!;
				SetProfile(profile);

				// The new profile is appended to the display list and map, so profileDisplays
				// includes it without another Init.
				val profileDisplay = RpUserProfileDisplayDto(profile.id, profile.name, profile.avatar);
				_profileDisplays.add(profileDisplay);
				_profileDisplaysById.put(profileDisplay.id, profileDisplay);
			}
		}
	}

	/**
	 * Returns null for an id not loaded by the last Init.
	 */
	fun GetAgeById(id: String): RpUserAgeDefDto? {
		return _ageDefsById.get(id);
	}

	/**
	 * Never returns null. A missing entry is created with 0, cached, and returned, so repeated
	 * calls give the same object until a server response replaces it.
	 */
	fun GetAppProgressById(appId: String): RpUserProfileProgressAppDto {
		var appProgress: RpUserProfileProgressAppDto? = _appProgressById.get(appId);
		if (appProgress == null) {
			appProgress = RpUserProfileProgressAppDto(appId, 0);
			_appProgressById.put(appId, appProgress);
		}
		return appProgress
	}

	fun GetAvatarById(id: String): RpUserAvatarDefDto? {
		return _avatarDefsById.get(id);
	}

	fun GetCategoryProgressById(categoryId: String): RpUserProfileProgressAppCategoryDto {
		// Like GetAppProgressById, a missing category gets a default built from fixed values, and
		// that default is cached.
		var categoryProgress = _categoryProgressById.get(categoryId);
		if (categoryProgress == null) {
			categoryProgress = RpUserProfileProgressAppCategoryDto(categoryId, 0, 0, 10, 0);
			_categoryProgressById.put(categoryId, categoryProgress);
		}
		return categoryProgress;
	}

	fun GetInterestById(id: String): RpUserInterestDefDto? {
		return _interestDefsById.get(id);
	}

	fun Init(distribution: String, cacheId: String): IServiceRequest<RpUserInitResponse> {
		val user = RpUserInitRequest(distribution, cacheId);

		// Send Request
		val req = _requestFactory
			.Create(RpUserInitResponse::class)
			.WithBody(user);

		// Init drops the selected profile and all its state, so isProfileSelected becomes false
		// and methods that read _profile throw until a profile is selected again.
		return req.WithSuccessHandler { resp ->
			_profile = null;
			_recentAppIds.clear();
			_favouriteAppIds.clear();
			_appProgressById.clear();
			_categoryProgressById.clear();

			// Each definition set is replaced wholesale with the response's lists.
			SetProfileDisplays(resp.userProfiles);
			SetAgeDefs(resp.userAgeDefs);
			SetAvatarDefs(resp.userAvatarDefs);
			SetInterestDefs(resp.userInterestDefs);
		}
	}

	/**
	 * Reflects only the local set, which is filled by SetProfile and changed by successful
	 * UpdateFavouriteApp calls.
	 */
	fun IsFavouriteApp(id: String): Boolean {
		return _favouriteAppIds.contains(id)
	}

	fun PlayEnd(appId: String, categoryIds: List<String>): IServiceRequest<RpUserPlayAppEndResponse> {
		// The profile id is read when the request is built, not when it is sent.
		val user = RpUserPlayAppEndRequest(_profile!!.id, appId, categoryIds);

		// Send Request
		val req = _requestFactory
			.Create(RpUserPlayAppEndResponse::class)
			.WithBody(user);

		// Unlike the other handlers this one does not check result. It applies the app progress,
		// the challenge instance, the filtered bonus stars and every category progress in the
		// response.
		return req.WithSuccessHandler { resp ->
			SetAppProgress(resp.appProgress);
			_profile!!.challengeInstance = resp.challengeInstance;
			SetVerifiedBonusStars(resp.bonusStars);

			for (categoryProgress in resp.categoryProgress) {
				SetCategoryProgress(categoryProgress);
			}
		}
	}

	/**
	 * Has no handler, so starting play changes no local state.
	 */
	fun PlayStart(appId: String): IServiceRequest<RpUserPlayAppStartResponse> {
		val user = RpUserPlayAppStartRequest(_profile!!.id, appId);

		// Send Request
		val req = _requestFactory
			.Create(RpUserPlayAppStartResponse::class)
			.WithBody(user);
		return req;
	}

	fun RedeemBonusStar(categoryId: String, starId: String): IServiceRequest<RpUserBonusStarRedeemResponse> {
		// This throws immediately if no profile is selected.
		val user = RpUserBonusStarRedeemRequest(_profile!!.id, categoryId, starId);

		// Send Request
		val req = _requestFactory
			.Create(RpUserBonusStarRedeemResponse::class)
			.WithBody(user);

		// On success the star list is refiltered, so a redeemed star whose quantity reaches 0
		// disappears, and the category's progress is replaced.
		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				SetVerifiedBonusStars(resp.bonusStars);
				SetCategoryProgress(resp.progress);
			}
		}
	}

	/**
	 * The profile id is sent both in the body and as a query parameter.
	 */
	fun SelectProfile(profileId: String): IServiceRequest<RpUserProfileSelectResponse> {
		val user = RpUserProfileSelectRequest(profileId);

		// Send Request
		val req = _requestFactory
			.Create(RpUserProfileSelectResponse::class)
			.WithBody(user)
			.WithQueryString("profileId=" + profileId);

		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				SetProfile(resp.profile!!);
			}
		}
	}

	/**
	 * Needs no selected profile and changes no local state.
	 */
	fun SendSupportRequest(name: String, email: String, subject: String, message: String): IServiceRequest<RpUserSupportResponse> {
		val user = RpUserSupportRequest("", name, email, subject, message);

		// Send Request
		val req = _requestFactory
			.Create(RpUserSupportResponse::class)
			.WithBody(user);
		return req;
	}

	/**
	 * The recaptcha value is forwarded as given and nothing is cached.
	 */
	fun SubscribeMailingList(recaptcha: String, email: String): IServiceRequest<RpUserMailingResponse> {
		val user = RpUserMailingRequest(recaptcha, email);

		// Send Request
		val req = _requestFactory
			.Create(RpUserMailingResponse::class)
			.WithBody(user);
		return req;
	}

	fun UpdateChallenge(): IServiceRequest<RpUserProfileUpdateChallengeResponse> {
		val user = RpUserProfileUpdateChallengeRequest(_profile!!.id);

		// Send Request
		val req = _requestFactory
			.Create(RpUserProfileUpdateChallengeResponse::class)
			.WithBody(user);

		// challengeDef and challengeInstance are replaced together, so they come from the same
		// response.
		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				_profile!!.challengeDef = resp.challengeDef;
				_profile!!.challengeInstance = resp.challengeInstance;
			}
		}
	}

	fun UpdateFavouriteApp(appId: String, action: String): IServiceRequest<RpUserUpdateFavouriteAppResponse> {
		val user = RpUserUpdateFavouriteAppRequest(_profile!!.id, appId, action);

		val req = _requestFactory
			.Create(RpUserUpdateFavouriteAppResponse::class)
			.WithBody(user);

		// Only "Add" adds the id. Any other action string removes it on success.
		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				if (action == "Add") {
					_favouriteAppIds.add(appId)
				} else {
					_favouriteAppIds.remove(appId)
				}
			}
		}
	}

	/**
	 * Reuses the create response type. On success SetProfile rebuilds the progress, recent and
	 * favourite caches from the returned profile, but the profileDisplays entry keeps its old name
	 * and avatar until the next Init.
	 */
	fun UpdateProfile(profileId: String, name: String, ageId: String, interestIdsToAdd: List<String>, interestIdsToRemove: List<String>, avatarId: String): IServiceRequest<RpUserProfileCreateResponse> {
		val user = RpUserProfileUpdateRequest(profileId, name, ageId, avatarId, interestIdsToAdd, interestIdsToRemove, Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000);

		// Send Request
		val req = _requestFactory
			.Create(RpUserProfileCreateResponse::class)
			.WithBody(user);

		return req.WithSuccessHandler { resp ->
			if (resp.result == "Success") {
				SetProfile(resp.profile!!);
			}
		}
	}

	/**
	 * These getters return the backing lists typed as List, so callers see later refills without
	 * calling the getter again.
	 */
	val profileDisplays: List<RpUserProfileDisplayDto>
		get() = _profileDisplays

	val isProfileSelected: Boolean
		get() = _profile != null

	/**
	 * This throws if no profile is selected, so check isProfileSelected first.
	 */
	val profile: RpUserProfileDto
		get() = _profile!!

	val AgeDefs: List<RpUserAgeDefDto>
		get() = _ageDefs

	val AvatarDefs: List<RpUserAvatarDefDto>
		get() = _avatarDefs

	val InterestDefs: List<RpUserInterestDefDto>
		get() = _interestDefs

	val RecentAppIds: List<String>
		get() = _recentAppIds
}

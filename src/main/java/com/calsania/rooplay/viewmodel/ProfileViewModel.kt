/*
 * Holds the signed-in user's email and the profile data for a screen as LiveData. The values come
 * from clients in the ServiceLocator singleton. Nothing loads until refresh is called, and each
 * call reads the clients' current state synchronously and pushes it to observers.
 */
package com.calsania.rooplay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.di.ServiceLocator

class ProfileViewModel : ViewModel() {

  private val clientManager = ServiceLocator.getInstance().getClient()
  private val userClient = ServiceLocator.getInstance().getOnline().rpUser

  private val userModel = MutableLiveData<UserModel>()
  fun getUserModel(): LiveData<UserModel> = userModel
  private val profile = MutableLiveData<RpUserProfileDto>()
  fun getProfile(): LiveData<RpUserProfileDto> = profile
  private val profileDisplays = MutableLiveData<List<RpUserProfileDisplayDto>>()

  /**
   * Uses setValue, so it must run on the main thread.
   */
  fun refresh() {
    // Populate user
    if (clientManager.IsLoggedIn()) {
      // When not logged in, this is skipped and userModel keeps its previous value, or none.
      userModel.value = UserModel(clientManager.loginUserEmail)
    }

    // Populate profiles displays
    profileDisplays.value = userClient.profileDisplays

    // Populate selected profile, if available
    if (userClient.isProfileSelected) {
      // Without a selected profile, profile keeps its last value.
      profile.value = userClient.profile
    }
  }

}

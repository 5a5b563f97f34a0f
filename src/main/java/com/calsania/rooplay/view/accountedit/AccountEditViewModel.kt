/*
 * Supplies the account screen with the logged-in user's email and a subscription flag, read from
 * services resolved through ServiceLocator. refresh copies the current values into LiveData that
 * the fragment observes through read-only getters.
 */
package com.calsania.rooplay.view.accountedit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.IClientManager
import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.viewmodel.UserModel

public class AccountEditViewModel : ViewModel() {
  init {
    // Kotlin runs init blocks and property initializers in declaration order, so initialize() runs
    // before the client and subscription services below are fetched.
    ServiceLocator.getInstance().initialize()
  }

  private val clientManager: IClientManager = ServiceLocator.getInstance().getClient()
  private val subscriptionClient: RpSubscriptionClient = ServiceLocator.getInstance().getOnline().rpSubscription

  private val userEmail = MutableLiveData<UserModel>()
  private val isSubscribed = MutableLiveData<Boolean>()
  private val isBusy = MutableLiveData<Boolean>()

  public fun refresh() {
    // When the client is not logged in, userEmail keeps whatever value it had, or none.
    if (this.clientManager.IsLoggedIn()) {
      userEmail.value = UserModel(clientManager.loginUserEmail)
    }
    isSubscribed.value = this.subscriptionClient.isSubscribed
    isBusy.value = false
  }

  fun getIsSubscribed(): LiveData<Boolean> { return isSubscribed }
  fun getUserEmail(): LiveData<UserModel> { return userEmail }
}

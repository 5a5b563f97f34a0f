/*
 * Holds a subscription screen's state as LiveData: a loading flag, a subscribe response and
 * service errors, each exposed through a read-only getter. The response and error are
 * SingleLiveEvents, so each value reaches an observer once instead of being replayed after a
 * configuration change. The loading flag is a plain MutableLiveData that keeps its last value.
 */
package com.calsania.rooplay.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.rpsubscription.dto.RpSubscriptionSubscribeResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError

class SubscriptionViewModel : ViewModel() {
  /**
   * All service handles are fetched once, when the view model is constructed.
   */
  private val analytics = ServiceLocator.getInstance().analytics()
  private val config = ServiceLocator.getInstance().getConfig()
  private val resources = ServiceLocator.getInstance().getLocalization()
  private val clientManager = ServiceLocator.getInstance().getClient()
  private val rpClient = ServiceLocator.getInstance().getOnline()
  private val client = ServiceLocator.getInstance().getOnline().rpSubscription

  /**
   * Created with no initial value, so observers receive nothing until the flag is first set.
   */
  private val loading = MutableLiveData<Boolean>()
  fun getLoading(): LiveData<Boolean> = loading
  private val subscribeResponse = SingleLiveEvent<RpSubscriptionSubscribeResponse>()
  fun getSubscribeResponse(): LiveData<RpSubscriptionSubscribeResponse> = subscribeResponse
  private val serviceError = SingleLiveEvent<ServiceError>()
  fun getServiceError(): LiveData<ServiceError> = serviceError

  fun startPurchase(activity: Activity, productId: String, location: String) {
    // No purchase flow is started here.
  }

  /**
   * Uses setValue, so callers must be on the main thread.
   */
  fun hideLoading() {
    loading.value = false
  }
}

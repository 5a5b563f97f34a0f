/*
 * Holds the bonus screen's state as LiveData: the selected profile's bonus stars, the progress of
 * four categories, and a redeem-in-progress flag with one-shot success and failure events. Claim
 * sets the flag, sends the remote redeem request, and on every outcome rebuilds the star list.
 * Only a "Success" result also reloads the categories and fires the success event. Refresh clears
 * the flag on its own.
 */
package com.calsania.rooplay.view.bonus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileBonusStarDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileProgressAppCategoryDto
import com.calsania.lucy.request.IRequest
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.error.ServiceError

class BonusViewModel : ViewModel() {
    private val _loc = ServiceLocator.getInstance().getLocalization()
    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser

    private val _bonusStars = MutableLiveData<List<RpUserProfileBonusStarDto>>()

    val BonusStars: LiveData<List<RpUserProfileBonusStarDto>>
        get() = _bonusStars

    private val _categories = MutableLiveData<List<RpUserProfileProgressAppCategoryDto>>()

    val Categories: LiveData<List<RpUserProfileProgressAppCategoryDto>>
        get() = _categories

    private val _isRedeeming = MutableLiveData<Boolean>()
    private val _redeemSuccess = SingleLiveEvent<RpUserBonusStarRedeemResponse>()
    private val _redeemFailure = SingleLiveEvent<ServiceError>()

    val RedeemFailure: LiveData<ServiceError>
        get() = _redeemFailure

    val IsRedeeming: LiveData<Boolean>
        get() = _isRedeeming

    val RedeemSuccess: LiveData<RpUserBonusStarRedeemResponse>
        get() = _redeemSuccess

    /**
     * With no profile selected, an empty list is published rather than keeping the previous one.
     * For example, star "b" with quantity 2 and star "a" with quantity 1 publish [a, b, b].
     */
    fun UpdateBonusStars() {
        if (_rpUser.isProfileSelected) {
            val stars = ArrayList<RpUserProfileBonusStarDto>()
            // Each star is listed once per unit of its quantity
            for (star in _rpUser.profile.bonusStars) {
                var i = 0
                // Each unit is added as a copy with quantity 1, so the cached star keeps its
                // quantity; zero or negative adds nothing.
                val len = star.quantity
                while (i < len) {
                    stars.add(star.copy(quantity = 1))
                    i++
                }
            }
            stars.sortWith(StarIdComparator())
            _bonusStars.value = stars
        } else {
            _bonusStars.value = emptyList()
        }
    }

    /**
     * Always publishes four entries, in id order "1" to "4", exactly as GetCategoryProgressById
     * returns them.
     */
    fun UpdateCategories() {
        val categories = ArrayList<RpUserProfileProgressAppCategoryDto>()
        categories.add(_rpUser.GetCategoryProgressById("1"))
        categories.add(_rpUser.GetCategoryProgressById("2"))
        categories.add(_rpUser.GetCategoryProgressById("3"))
        categories.add(_rpUser.GetCategoryProgressById("4"))
        _categories.value = categories
    }

    fun Claim(categoryId: String, starId: String) {
        // Only an explicit true blocks the call, so the first claim, made while the flag is still
        // null, goes through.
        if (_isRedeeming.value == true) {
            return
        }
        _isRedeeming.value = true
        _rpUser.RedeemBonusStar(categoryId, starId)
            .WithSuccessHandler { r ->
                UpdateBonusStars()
                if (r.result == "Success") {
                    UpdateCategories()
                    _redeemSuccess.value = r
                } else {
                    // A result other than "Success" becomes a failure with code 0 and the result
                    // text as its message, and the categories are left unchanged.
                    _redeemFailure.value = ServiceError(0, r.result)
                }
                // The flag is cleared after the event is set, so a new Claim stays blocked until
                // observers have been notified.
                _isRedeeming.value = false
            }
            .WithFailureHandler { _: IRequest, httpStatusCode: Int, err: String ->
                UpdateBonusStars()
                _redeemFailure.value = ServiceError(httpStatusCode, err)
                _isRedeeming.value = false
            }
            .Execute()
    }

    /**
     * Clears the redeeming flag so that Claim can run again, even while an earlier request is
     * still pending. It does not reload stars or categories.
     */
    fun Refresh() {
        _isRedeeming.value = false
    }

    /**
     * The comparator is generic but casts both arguments, so it only works on lists of
     * RpUserProfileBonusStarDto. compareValues orders a null starId first.
     */
    private class StarIdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o1 as RpUserProfileBonusStarDto).starId,
                (o2 as RpUserProfileBonusStarDto).starId
            )
        }
    }
}

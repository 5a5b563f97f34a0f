/*
 * Returns one profile id from the user client's profile displays, by a rule that depends on
 * subscription status, or an empty string when no profile fits.
 */
package com.calsania.rooplay.repository

import com.calsania.lucy.client.rpsubscription.RpSubscriptionClient
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto

class RpUserRepository(
    private val _rpUser: RpUserClient,
    private val _rpSubscription: RpSubscriptionClient
) {
    fun GetAutoProfileId(): String {
        return if (_rpSubscription.isSubscribed) {
            val profilesWithName = _rpUser.profileDisplays.filter { it.name.isNotEmpty() }
            // Subscribed: only a single named profile counts, so two named profiles or none give
            // an empty string.
            if (profilesWithName.size == 1) profilesWithName.first().id else ""
        } else {
            // Not subscribed: the lowest id wins, named or not.
            val profilesSortedById = _rpUser.profileDisplays.sortedWith(ProfileIdComparator())
            if (profilesSortedById.isNotEmpty()) profilesSortedById.first().id else ""
        }
    }

    private class ProfileIdComparator : Comparator<RpUserProfileDisplayDto> {
        override fun compare(a: RpUserProfileDisplayDto, b: RpUserProfileDisplayDto): Int {
            // Ids compare as numbers, so "9" sorts before "10"; a non-numeric id makes toLong
            // throw NumberFormatException.
            return compareValues(a.id.toLong(), b.id.toLong())
        }
    }
}

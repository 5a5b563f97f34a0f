/*
 * Builds the list of new apps for the dialog. refresh takes the apps tagged "New" from the app
 * cache, keeps the first two in the cache's order and sorts only those two by rating. It then adds
 * each app's categories, user progress and lock state, and publishes the list through apps, which
 * stays empty until refresh runs.
 */
package com.calsania.rooplay.dialog.apps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.app.AppModel

class NewAppsViewModel() : ViewModel() {

    private val onlineManager = ServiceLocator.getInstance().getOnline()
    private val userClient = ServiceLocator.getInstance().getOnline().rpUser
    private val appCache = ServiceLocator.getInstance().getOnline().rpApp.cache

    private val appsLiveData = MutableLiveData<List<AppModel>>()

    val apps: LiveData<List<AppModel>>
        get() = appsLiveData

    // Orders apps by rating, highest first
    private class RatingComparator : Comparator<RpAppDto> {
        /**
         * The arguments are swapped to reverse the natural order. For example, ratings 3 and 5
         * give compareValues(5, 3) > 0, so the 5-rated app comes first.
         */
        override fun compare(a: RpAppDto, b: RpAppDto): Int = compareValues(b.rating, a.rating)
    }

    private fun toAppModel(dto: RpAppDto) = AppModel (
        dto,
        appCache.GetCategoriesByAppId(dto.id ),
        userClient.GetAppProgressById(dto.id ),
        onlineManager.IsAppLocked(dto.id ),
    )

    fun refresh() {
        val items = appCache.GetAppsByTagName("New")
            .toList()
            .take(2)
            .sortedWith(RatingComparator())
            .map(this::toAppModel)
        // Setting value directly requires refresh to be called on the main thread.
        appsLiveData.value = items
    }
}

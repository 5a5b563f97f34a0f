/*
 * Home-screen ViewModel that publishes a category list and two button-enabled flags as LiveData.
 * All of its services are fetched once from ServiceLocator when the ViewModel is built.
 * RefreshCategories reads the cached categories and keeps only the ids in the allow-list. It sorts
 * them by weight and turns each into a CategoryModel with the user's progress and icon resources.
 * Refresh separately recomputes the button flags from the user and subscription state, and the
 * Timer is released in onCleared.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.categoryIconPath
import com.calsania.rooplay.util.getProgressFraction
import com.calsania.rooplay.view.home.category.CategoryModel
import java.util.Timer

class HomeViewModelProfile : ViewModel() {
    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()

    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser

    private val _rpSubscription = ServiceLocator.getInstance().getOnline().rpSubscription

    private val _cache = ServiceLocator.getInstance().getOnline().rpApp.cache

    /**
     * Allow-list applied in RefreshCategories; a category with id "5" would be dropped before
     * sorting.
     */
    private val _includedCategoryIds: Set<String> = setOf("1", "2", "3", "4")

    private val _timer = Timer()

    /**
     * Read when building each CategoryModel to set its selected flag.
     */
    private val _selectedCategories: MutableSet<String> = mutableSetOf()

    private val _isEnabledButtonProfile = MutableLiveData<Boolean>()

    private val _isEnabledButtonBonus = MutableLiveData<Boolean>()

    private val _time = SingleLiveEvent<Unit>()

    private val _categories = MutableLiveData<List<CategoryModel>>()

    val Categories: LiveData<List<CategoryModel>>
        get() = _categories

    val IsEnabledButtonBonus: LiveData<Boolean>
        get() = _isEnabledButtonBonus

    val IsEnabledButtonProfile: LiveData<Boolean>
        get() = _isEnabledButtonProfile

    val Time: LiveData<Unit>
        get() = _time

    private fun SetCategories(categories: Sequence<RpAppCategoryDto>) {
        // Setting value must happen on the main thread. The whole list is replaced at once, so
        // observers get one complete, sorted list per call.
        _categories.value =
            categories
                .sortedWith(CategoryWeightComparator())
                .map {
                    // Progress is looked up per category id and supplies both the fraction and the
                    // level shown.
                    val progress = _rpUser.GetCategoryProgressById(it.id)
                    CategoryModel(
                        it.id,
                        it.name,
                        progress.getProgressFraction(),
                        progress.level,
                        _resourceCache.getResourceId(categoryIconPath(it)),
                        _resourceCache.getResourceId(categoryIconPath(it, true)),
                        _selectedCategories.contains(it.id)
                    )
                }
                .toList()
    }

    override fun onCleared() {
        // Cancel stops the timer thread and anything scheduled on it; purge then drops the
        // cancelled tasks from its queue.
        _timer.cancel()
        _timer.purge()
        super.onCleared()
    }

    fun Refresh() {
        // Short-circuit: the profile's bonusStars are only read when a profile is selected. The
        // button is enabled only if at least one bonus star exists.
        _isEnabledButtonBonus.value = _rpUser.isProfileSelected && !_rpUser.profile.bonusStars.isEmpty()
        _isEnabledButtonProfile.value = _rpSubscription.isSubscribed
    }

    fun RefreshCategories() {
        // The sequence is lazy. Filtering, sorting and mapping only run when SetCategories calls
        // toList.
        SetCategories(_cache.GetCategories().asSequence().filter { _includedCategoryIds.contains(it.id) })
    }

    // Orders categories by weight, heaviest first.
    class CategoryWeightComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Arguments are swapped to reverse the order. The unchecked casts mean this comparator
            // may only sort RpAppCategoryDto elements.
            return compareValues((o2 as RpAppCategoryDto).weight, (o1 as RpAppCategoryDto).weight)
        }
    }
}

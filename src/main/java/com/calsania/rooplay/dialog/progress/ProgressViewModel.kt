/*
 * Builds the category list for the progress dialog. Cached categories are kept only for four fixed
 * ids, ordered by descending weight and joined with the user's progress and icon resources, then
 * published through Categories.
 */
package com.calsania.rooplay.dialog.progress

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.util.categoryIconPath
import com.calsania.rooplay.util.getProgressFraction
import com.calsania.rooplay.view.home.category.CategoryModel

class ProgressViewModel : ViewModel() {
    // repositories
    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()
    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val _cache = ServiceLocator.getInstance().getOnline().rpApp.cache

    /**
     * Ids are compared as strings. A category outside this set is dropped, and an id missing from
     * the cache just yields a shorter list.
     */
    private val _includedCategoryIds = setOf("1", "2", "3", "4")
    private val _categories: MutableLiveData<List<CategoryModel>> = MutableLiveData()

    val Categories: LiveData<List<CategoryModel>>
        get() = _categories

    fun Refresh() {
        // sortedByDescending is stable, so categories with equal weights keep the cache's order.
        val categories = _cache.GetCategories().asSequence().filter {
            _includedCategoryIds.contains(it.id)
        }.sortedByDescending { it.weight }.map {
            val progressObj = _rpUser.GetCategoryProgressById(it.id)

            CategoryModel(
                it.id,
                it.name,
                progressObj.getProgressFraction(),
                progressObj.level,
                _resourceCache.getResourceId(categoryIconPath(it)),
                _resourceCache.getResourceId(categoryIconPath(it, true)),
                false
            )
        }.toList()

        // Setting value is synchronous and must happen on the main thread, so Refresh must be
        // called from it.
        _categories.value = categories
    }
}

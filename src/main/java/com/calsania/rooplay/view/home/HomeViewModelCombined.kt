/*
 * Holds the home screen's category strip, tag strip and app list as LiveData, built from the
 * online app cache and the user's progress. The selected category and tag ids are stored as
 * strings, and "all" and "favourite" are special ids. Reset builds all three lists. SelectCategory
 * and SelectTag store the new id, rebuild that strip so its isSelected flags move, then rebuild
 * the app list. Search fills the app list from a title match and skips the current selection.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.categoryIconPath
import com.calsania.rooplay.util.getProgressFraction
import com.calsania.rooplay.util.sortApps
import com.calsania.rooplay.util.tagIconPath
import com.calsania.rooplay.view.home.category.CategoryModel
import com.calsania.rooplay.view.home.tag.TagModel
import net.dorlebex.rooplay.R

class HomeViewModelCombined : ViewModel() {

    private val _resourceCache = ServiceLocator.getInstance().getResourceCache()
    private val _online = ServiceLocator.getInstance().getOnline()
    private val _rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val _cache = ServiceLocator.getInstance().getOnline().rpApp.cache

    /**
     * Only categories whose id is in this set appear in the strip; ids are compared as strings.
     */
    private val _includedCategoryIds = setOf("1", "2", "3", "4")

    /**
     * Tags whose id is not listed here are left out of the tag strip.
     */
    private val _includedTagIds = setOf("200", "201", "202", "203", "204", "205", "207", "208", "209", "210", "212", "213")

    private val _categories = MutableLiveData<List<CategoryModel>>()
    val Categories: LiveData<List<CategoryModel>> get() = _categories

    private val _tags = MutableLiveData<List<TagModel>>()
    val Tags: LiveData<List<TagModel>> get() = _tags

    private fun GetAppsAll(): Sequence<RpAppDto> =
        _cache.GetApps().asSequence()

    /**
     * Reads _selectedCategoryId at call time, so RefreshApps only calls it once that id is
     * something other than "all".
     */
    private fun GetAppsCategory(): Sequence<RpAppDto> =
        _cache.GetAppsByCategoryId(_selectedCategoryId).asSequence()

    private val _apps = MutableLiveData<List<AppModel>>()
    val Apps: LiveData<List<AppModel>> get() = _apps

    /**
     * The value "all" means no category filter, and it matches the id of the entry built by
     * GetCategoryModelAll, so tapping that entry returns to the full list.
     */
    private var _selectedCategoryId = "all"
    /**
     * Besides real tag ids, this can hold "all" or "favourite", which RefreshApps treats as
     * special.
     */
    private var _selectedTagId = "all"

    private fun GetCategoryModelAll() = CategoryModel(
        id = "all",
        displayName = "All",
        progress = -1f,
        level = -1,
        iconNormal = R.drawable.icon_category_all_normal,
        iconSelected = R.drawable.icon_category_all_selected,
        isSelected = "all" == _selectedCategoryId
    )

    private fun GetTagModelAll() = TagModel(
        id = "all",
        displayName = "All",
        iconNormal = R.drawable.icon_tag_all_normal,
        iconSelected = R.drawable.icon_tag_all_selected,
        isSelected = "all" == _selectedTagId
    )

    private fun GetTagModelFavourite() = TagModel(
        id = "favourite",
        displayName = "Favorite",
        iconNormal = R.drawable.icon_tag_favourite_normal,
        iconSelected = R.drawable.icon_tag_favourite_selected,
        isSelected = "favourite" == _selectedTagId
    )

    /**
     * Apps come from one category or the whole cache, pass through the tag filter, are ordered by
     * sortApps and are mapped to models. Because the source is a Sequence, the per-app lookups run
     * only when toList is reached.
     */
    private fun RefreshApps() {
        var apps = if (_selectedCategoryId == "all")
            GetAppsAll()
        else
            GetAppsCategory()

        // For example, "favourite" picks FilterAppsFavourite, and any other id, such as "205",
        // picks FilterAppsTag.
        val filterFunction = when(_selectedTagId) {
            "all" -> ::FilterAppsAll
            "favourite" -> ::FilterAppsFavourite
            else -> ::FilterAppsTag
        }
        apps = filterFunction(apps)

        // Assigning value on LiveData must happen on the main thread, so these refresh methods are
        // meant to run there.
        _apps.value = apps
            .sortApps(_cache)
            .map { GetAppModel(it) }
            .toList()
    }

    /**
     * The synthetic All entry is always first; the included categories follow, highest weight
     * first.
     */
    private fun RefreshCategories() {
        val categories = mutableListOf(GetCategoryModelAll())

        categories.addAll(_cache.GetCategories()
            .filter { _includedCategoryIds.contains(it.id) }
            .sortedByDescending { it.weight }
            .map { GetCategoryModel(it) })

        _categories.value = categories
    }

    /**
     * All and Favorite stay fixed at the front; the included tags follow, sorted by name.
     */
    private fun RefreshTags() {
        val tags = mutableListOf(
            GetTagModelAll(),
            GetTagModelFavourite()
        )

        tags.addAll(_cache.GetTags()
            .filter { _includedTagIds.contains(it.id) }
            .sortedBy { it.name }
            .map { GetTagModel(it) })

        _tags.value = tags
    }

    /**
     * Matching ignores case, so "ab" matches a title "Abc". The result is sorted by title instead
     * of sortApps, and an empty query lists every cached app.
     */
    fun Search(query: String) {
        if (query.isEmpty()) {
            _apps.value = _cache.GetApps()
                .sortedBy { it.title }
                .map { GetAppModel(it) }

        return
        }

        _apps.value = _cache.GetApps()
            .filter { it.title.contains(query, true) }
            .sortedBy { it.title }
            .map { GetAppModel(it) }
    }

    /**
     * Selections are kept as they are; only the lists are rebuilt from the current cache.
     */
    fun Reset() {
        RefreshCategories()
        RefreshTags()
        RefreshApps()
    }

    fun SelectCategory(categoryId: String) {
        // Selecting the id that is already selected does nothing, so the lists are not rebuilt.
        if (_selectedCategoryId == categoryId) return
        SetCategory(categoryId)
        RefreshApps()
    }

    fun SelectTag(tagId: String) {
        if (_selectedTagId == tagId) return
        SetTag(tagId)
        RefreshApps()
    }

    private fun SetCategory(categoryId: String) {
        // The id must be stored before RefreshCategories runs, because isSelected is computed from
        // this field.
        _selectedCategoryId = categoryId
        RefreshCategories()
    }

    private fun SetTag(tagId: String) {
        _selectedTagId = tagId
        RefreshTags()
    }

    private fun GetCategoryModel(category: RpAppCategoryDto) : CategoryModel {
        // The user's progress for this category supplies both the fraction and the level shown on
        // the entry.
        val progress = _rpUser.GetCategoryProgressById(category.id)

        return CategoryModel(
            id = category.id,
            displayName = category.name,
            progress = progress.getProgressFraction(),
            level = progress.level,
            iconNormal = _resourceCache.getResourceId(categoryIconPath(category)),
            iconSelected = _resourceCache.getResourceId(categoryIconPath(category, true)),
            isSelected = category.id == _selectedCategoryId
        )
    }

    private fun GetTagModel(tag: RpAppTagDto): TagModel {
        return TagModel(
            id = tag.id,
            displayName = tag.name,
            iconNormal = _resourceCache.getResourceId(tagIconPath(tag)),
            iconSelected = _resourceCache.getResourceId(tagIconPath(tag, true)),
            isSelected = tag.id == _selectedTagId,
        )
    }

    /**
     * Each app needs three lookups: its categories, the user's progress and its lock state.
     */
    private fun GetAppModel(app: RpAppDto): AppModel {
        return AppModel(
            dto = app,
            categories = _cache.GetCategoriesByAppId(app.id),
            progress = _rpUser.GetAppProgressById(app.id),
            isLocked = _online.IsAppLocked(app.id)
        )
    }

    private fun FilterAppsTag(apps: Sequence<RpAppDto>): Sequence<RpAppDto> {
        return apps
            .filter {
                // An app is kept only if its tag ids include the selected tag id.
                _cache.GetTagIdsByAppId(it.id)
                    .contains(_selectedTagId)
            }
    }

    private fun FilterAppsFavourite(apps: Sequence<RpAppDto>): Sequence<RpAppDto> {
        return apps
            .filter { _rpUser.IsFavouriteApp(it.id) }
    }

    private fun FilterAppsAll(apps: Sequence<RpAppDto>): Sequence<RpAppDto> {
        return apps
    }

}

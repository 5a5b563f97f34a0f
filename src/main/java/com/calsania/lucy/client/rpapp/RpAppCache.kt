/*
 * Keeps one in-memory copy of the app catalogue, which UpdateCache replaces wholesale. It answers
 * lookups by id, tag, tag name and category with linear scans. Category membership is not stored
 * per app; each query computes it from the app's tag ids against the category's include and
 * exclude lists.
 */
package com.calsania.lucy.client.rpapp

import com.calsania.lucy.client.rpapp.dto.RpAppCacheDto
import com.calsania.lucy.client.rpapp.dto.RpAppCategoryDto
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto

/**
 * Lookups over the app catalogue. An app belongs to a category when it has any of the category's
 * included tags and none of its excluded ones. Lists keep the catalogue's order.
 */
class RpAppCache {
	private val _apps = ArrayList<RpAppDto>()
	private val _categories = ArrayList<RpAppCategoryDto>()
	private val _tags = ArrayList<RpAppTagDto>()
	/**
	 * A set, so IsAppFree is a hash lookup, and duplicate ids in the cache collapse into one
	 * entry.
	 */
	private val _freeAppIds = HashSet<String>()

	/**
	 * Replaces all content.
	 */
	fun UpdateCache(cache: RpAppCacheDto) {
		_apps.clear()
		_categories.clear()
		_tags.clear()
		_freeAppIds.clear()

		_apps.addAll(cache.apps)
		_categories.addAll(cache.categories)
		_tags.addAll(cache.tags)
		_freeAppIds.addAll(cache.freeAppIds)
	}

	private fun IsAppInCategory(app: RpAppDto, category: RpAppCategoryDto): Boolean {
		// Example: app tags [a,b] with included [b] and excluded [c] gives true; an empty included
		// list always gives false.
		return app.tagIds.any { category.tagIdsIncluded.contains(it) }
			&& app.tagIds.none { category.tagIdsExcluded.contains(it) }
	}

	fun IsAppFree(appId: String): Boolean {
		return _freeAppIds.contains(appId)
	}

	fun GetApps(): List<RpAppDto> {
		// Returns the backing list itself, so later UpdateCache calls change what the caller sees.
		return _apps
	}

	fun GetAppById(id: String): RpAppDto? {
		return _apps.firstOrNull { it.id == id }
	}

	fun GetAppsByCategoryId(id: String): List<RpAppDto> {
		// An unknown category id yields an empty list rather than null.
		val category = GetCategoryById(id) ?: return emptyList()
		return _apps.filter { IsAppInCategory(it, category) }
	}

	fun GetAppsByTagId(id: String): List<RpAppDto> {
		return _apps.filter { it.tagIds.contains(id) }
	}

	fun GetAppsByTagName(name: String): List<RpAppDto> {
		// Several tags may share a name, so the ids of all of them are matched.
		val tagIds = _tags.filter { it.name == name }.map { it.id }
		return _apps.filter { app -> app.tagIds.any { tagIds.contains(it) } }
	}

	fun GetCategories(): List<RpAppCategoryDto> {
		return _categories
	}

	fun GetCategoryById(id: String): RpAppCategoryDto? {
		return _categories.firstOrNull { it.id == id }
	}

	fun GetCategoriesByAppId(appId: String): List<RpAppCategoryDto> {
		val app = GetAppById(appId) ?: return emptyList()
		return _categories.filter { IsAppInCategory(app, it) }
	}

	fun GetTags(): List<RpAppTagDto> {
		return _tags
	}

	fun GetTagById(id: String): RpAppTagDto? {
		return _tags.firstOrNull { it.id == id }
	}

	fun GetTagIdsByAppId(appId: String): Collection<String> {
		return GetAppById(appId)?.tagIds ?: emptyList()
	}
}

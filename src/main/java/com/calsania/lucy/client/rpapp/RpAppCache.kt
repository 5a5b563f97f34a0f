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
	private val _appsById = LinkedHashMap<String, RpAppDto>()
	private val _categories = ArrayList<RpAppCategoryDto>()
	private val _categoriesById = LinkedHashMap<String, RpAppCategoryDto>()
	private val _tags = ArrayList<RpAppTagDto>()
	private val _tagsById = LinkedHashMap<String, RpAppTagDto>()
	private val _freeAppIds = HashSet<String>()

	/**
	 * Replaces all content.
	 */
	fun UpdateCache(cache: RpAppCacheDto) {
		_apps.clear()
		_appsById.clear()
		_categories.clear()
		_categoriesById.clear()
		_tags.clear()
		_tagsById.clear()
		_freeAppIds.clear()

		_apps.addAll(cache.apps)
		_apps.forEach { _appsById[it.id] = it }
		_categories.addAll(cache.categories)
		_categories.forEach { _categoriesById[it.id] = it }
		_tags.addAll(cache.tags)
		_tags.forEach { _tagsById[it.id] = it }
		_freeAppIds.addAll(cache.freeAppIds)
	}

	private fun IsAppInCategory(app: RpAppDto, category: RpAppCategoryDto): Boolean {
		return app.tagIds.any { category.tagIdsIncluded.contains(it) }
			&& app.tagIds.none { category.tagIdsExcluded.contains(it) }
	}

	fun IsAppFree(appId: String): Boolean {
		return _freeAppIds.contains(appId)
	}

	fun GetApps(): List<RpAppDto> {
		return _apps
	}

	fun GetAppById(id: String): RpAppDto? {
		return _appsById[id]
	}

	fun GetAppsByCategoryId(id: String): List<RpAppDto> {
		val category = _categoriesById[id] ?: return emptyList()
		return _apps.filter { IsAppInCategory(it, category) }
	}

	fun GetAppsByTagId(id: String): List<RpAppDto> {
		return _apps.filter { it.tagIds.contains(id) }
	}

	fun GetAppsByTagName(name: String): List<RpAppDto> {
		val tagIds = _tags.filter { it.name == name }.map { it.id }
		return _apps.filter { app -> app.tagIds.any { tagIds.contains(it) } }
	}

	fun GetCategories(): List<RpAppCategoryDto> {
		return _categories
	}

	fun GetCategoryById(id: String): RpAppCategoryDto? {
		return _categoriesById[id]
	}

	fun GetCategoriesByAppId(appId: String): List<RpAppCategoryDto> {
		val app = _appsById[appId] ?: return emptyList()
		return _categories.filter { IsAppInCategory(app, it) }
	}

	fun GetTags(): List<RpAppTagDto> {
		return _tags
	}

	fun GetTagById(id: String): RpAppTagDto? {
		return _tagsById[id]
	}

	fun GetTagIdsByAppId(appId: String): Collection<String> {
		return _appsById[appId]?.tagIds ?: emptyList()
	}
}

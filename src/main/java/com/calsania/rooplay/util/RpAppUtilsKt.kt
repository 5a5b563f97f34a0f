/*
 * Helpers that order apps from the cache and sort an app's tags by whether its categories include
 * them.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpapp.dto.RpAppTagDto

// Free apps first, then by rating (highest first), then by title.
fun Sequence<RpAppDto>.sortApps(cache: RpAppCache) =
    this.sortedWith(Comparator { left, right ->
        val free = compareValues(cache.IsAppFree(right.id), cache.IsAppFree(left.id))
        // The arguments are swapped so that true sorts first. With a free left app and a paid
        // right app, this is compareValues(false, true), which is negative, so the left app comes
        // first.
        if (free == 0) {
            val rating = compareValues(right.rating, left.rating)
            if (rating == 0) {
                compareValues(left.title, right.title)
            } else
                rating
        } else
            free
    })

/**
 * Unions tagIdsIncluded over the categories whose id is in categoryIds. Repeated ids collapse, and
 * an empty set gives an empty result.
 */
fun RpAppCache.getCategoryTags(categoryIds: Set<String>): Set<String> =
    this
        .GetCategories()
        .asSequence()
        .filter { categoryIds.contains(it.id) }
        .map { it.tagIdsIncluded }
        .fold(mutableSetOf<String>(),
            { outer, tags -> outer.apply { this.addAll(tags) } })

// An app's tags, split into the skills it teaches (tags its categories include) and the others.
fun RpAppCache.getAppTagsBySkill(appId: String): Pair<List<RpAppTagDto>, List<RpAppTagDto>> {
    val skillTagIds = getCategoryTags(GetCategoriesByAppId(appId).map { it.id }.toSet())
    // Tag ids with no cached tag are dropped.
    return GetTagIdsByAppId(appId).mapNotNull { GetTagById(it) }.partition { skillTagIds.contains(it.id) }
}

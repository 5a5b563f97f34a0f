package com.calsania.rooplay.util

import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpapp.dto.RpAppDto

// Free apps first, then by rating (highest first), then by title.
fun Sequence<RpAppDto>.sortApps(cache: RpAppCache) =
    this.sortedWith(Comparator { left, right ->
        val free = compareValues(cache.IsAppFree(right.id), cache.IsAppFree(left.id))
        if (free == 0) {
            val rating = compareValues(right.rating, left.rating)
            if (rating == 0) {
                compareValues(left.title, right.title)
            } else
                rating
        } else
            free
    })

fun RpAppCache.getCategoryTags(categoryIds: Set<String>): Set<String> =
    this
        .GetCategories()
        .asSequence()
        .filter { categoryIds.contains(it.id) }
        .map { it.tagIdsIncluded }
        .fold(mutableSetOf<String>(),
            { outer, tags -> outer.apply { this.addAll(tags) } })

/*
 * One catalogue app: display fields, url, difficulty and rating, the tag ids that decide its
 * category membership, and its star fields.
 */
package com.calsania.lucy.client.rpapp.dto

data class RpAppDto(
    val id: String,
    val name: String,
    val title: String,
    val icon: String,
    val url: String,
    val aspectRatio: String,
    val difficulty: Int,
    val rating: Int,
    val tagIds: List<String>,
    val starId: String,
    val starEarnMax: Int,
    val weight: Int
)

/*
 * Returns the name to show for a profile, or "Guest" when it is empty. Both overloads apply the
 * same rule to the two profile DTO types.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpuser.dto.RpUserProfileDisplayDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto

fun displayName(profile: RpUserProfileDto) = if (profile.name.isEmpty()) "Guest" else profile.name
fun displayName(profile: RpUserProfileDisplayDto) = if (profile.name.isEmpty()) "Guest" else profile.name

/*
 * Sets a challenge's progress bar by passing fraction the stars earned on the instance and the
 * star count the definition requires.
 */
package com.calsania.rooplay.util

import com.calsania.lucy.client.rpuser.dto.RpUserChallengeDefDto
import com.calsania.lucy.client.rpuser.dto.RpUserChallengeInstanceDto
import com.calsania.rooplay.progress.ProgressView

fun updateProgress(progress: ProgressView, challengeDef: RpUserChallengeDefDto, challengeInstance: RpUserChallengeInstanceDto) {
    progress.setProgress(fraction(challengeInstance.starTotal, challengeDef.requirementStarCount))
}

/*
 * Extension functions on UserDto list the user's sign-in identities, each paired with a
 * UserInfoDto of the same user.
 */
@file:JvmName("UserDtoKt")

package com.calsania.lucy.client.account.dto

import com.calsania.lucy.client.social.dto.ExternalIdentityDto

fun UserDto.GetExternalIdentities(): List<ExternalIdentityDto>
{
	val identities = ArrayList<ExternalIdentityDto>()

	if (isPasswordSet)
	{
		identities.add(ExternalIdentityDto("Email", email!!, ToUserInfoDto()));
	}

    // A null or empty Facebook id adds no entry; with neither, the list is empty.
    if (facebookUserId?.isEmpty() == false)
    {
        identities.add(ExternalIdentityDto("Facebook", facebookUserId!!, ToUserInfoDto()));
    }

	return identities;
}

fun UserDto.ToUserInfoDto(): UserInfoDto
{
	return UserInfoDto(id, username, displayName, avatar);
}

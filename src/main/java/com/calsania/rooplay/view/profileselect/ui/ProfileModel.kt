/*
 * Holds one list entry: profile id, display name and drawable resource id.
 */
package com.calsania.rooplay.view.profileselect.ui

import androidx.annotation.DrawableRes

data class ProfileModel(var id:String, var name: String, @DrawableRes var icon: Int)

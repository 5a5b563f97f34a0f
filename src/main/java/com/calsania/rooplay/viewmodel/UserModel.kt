/*
 * Holds a user's email, which can be reassigned after creation.
 */
package com.calsania.rooplay.viewmodel

data class UserModel(var email: String)

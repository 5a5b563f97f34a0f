/*
 * Names each external identity provider as a compile-time string constant, so code that takes a
 * provider as a String, such as the subscription calls, can use one fixed spelling.
 */
package com.calsania.lucy.common

object ExternalIdentityProvider {
    const val Error = "Error"
    const val Internal = "Internal"
    const val GooglePlay = "GooglePlay"
    const val Email = "Email"
    const val GameCenter = "GameCenter"
    const val Username = "Username"
    const val Facebook = "Facebook"
    const val TencentQQ = "TencentQQ"
    const val TencentWeibo = "TencentWeibo"
    const val SinaWeibo = "SinaWeibo"
    const val Qihoo360 = "Qihoo360"
    const val Steam = "Steam"
}

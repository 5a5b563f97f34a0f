/*
 * Empty body for the POST to /account/logout; only the route matters.
 */
package com.calsania.lucy.client.account.dto

import com.calsania.lucy.route.RoutePath

@RoutePath(Uri = "/account/logout", Method = "POST")
class AccountLogoutRequest

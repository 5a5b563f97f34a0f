/*
 * Facade over the healthcheck and account clients. It exposes the stored and logged-in user fields
 * and runs healthcheck, login, external-identity login, linking and logout.
 */
package com.calsania.lucy.client

import com.calsania.lucy.client.account.IAccountClient
import com.calsania.lucy.client.account.dto.AccountLinkResponse
import com.calsania.lucy.client.account.dto.AccountLoginResponse
import com.calsania.lucy.client.healthcheck.IHealthcheckClient
import com.calsania.lucy.client.healthcheck.dto.HealthcheckResponse

interface IClientManager {
    val healthcheckClient: IHealthcheckClient
    val accountClient: IAccountClient
    val storedUserId: String
    val storedUserSecret: String
    val loginUserId: String
    val loginUserDisplayName: String
    val loginUserEmail: String

    /**
     * Every asynchronous operation reports through two callbacks: onSuccess receives the parsed
     * response, and onFailure receives an Int code.
     */
    fun Healthcheck(clientType: String, clientVersion: Int, onSuccess: (HealthcheckResponse) -> Unit, onFailure: (Int) -> Unit)
    fun IsLinked(): Boolean
    fun IsLinkedWith(provider: String): Boolean
    fun IsLoggedIn(): Boolean
    fun Link(provider: String, id: String, token: String, allowMove: Boolean, onSuccess: (AccountLinkResponse) -> Unit, onFailure: (Int) -> Unit)
    fun Login(onSuccess: (AccountLoginResponse) -> Unit, onFailure: (Int) -> Unit)
    fun LoginExternalIdentity(provider: String, id: String, token: String, isCreateAllowed: Boolean, onSuccess: (AccountLoginResponse) -> Unit, onFailure: (Int) -> Unit)
    fun Logout(onSuccess: () -> Unit, onFailure: (Int) -> Unit)
}

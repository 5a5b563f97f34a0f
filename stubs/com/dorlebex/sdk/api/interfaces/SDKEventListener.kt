// Stand-in for the Dorlebex ads SDK (com.dorlebex.sdk), which no registry serves: the listener
// DorlebexSDK reports its initialisation to.
package com.dorlebex.sdk.api.interfaces

interface SDKEventListener {
    fun onInitError(err: String)
    fun onInitSuccess()
}

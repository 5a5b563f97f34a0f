/*
 * Holds the home screen state shared by its child pages: profile, subscription flag, selected tab,
 * search state and a queue of pending dialogs. Selecting a tab always closes search, and only tab
 * 0 allows it to be opened again. setSearchActive can open search only while it is enabled, and
 * updateSearchQuery keeps a query only while search is open. Dialog names wait in a first-in,
 * first-out queue and are released one at a time as navigation events, while game taps resolve to
 * an app object before being emitted.
 */
package com.calsania.rooplay.view.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.di.ServiceLocator
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import java.util.LinkedList

class HomeViewModel: ViewModel() {

    private val preferences = ServiceLocator.getInstance().getPreferences()
    private val analytics = ServiceLocator.getInstance().analytics()
    private val onlineManager = ServiceLocator.getInstance().getOnline()

    private val userClient = ServiceLocator.getInstance().getOnline().rpUser
    private val subscriptionClient = ServiceLocator.getInstance().getOnline().rpSubscription
    private val appClient = ServiceLocator.getInstance().getOnline().rpApp

    /**
     * Starts false for each new ViewModel instance; consumeFirstResume flips it.
     */
    private var firstResumeDone = false
    /**
     * addLast appends at the tail and pop removes the head, so dialogs leave in the order they
     * were enqueued.
     */
    private val dialogQueue = LinkedList<String>()
    private val subscribed: MutableLiveData<Boolean> = MutableLiveData()
    private val profile: MutableLiveData<RpUserProfileDto> = MutableLiveData()

    // nav event
    private val navigationEvent: SingleLiveEvent<String> = SingleLiveEvent()
    private val gameClickEvent: SingleLiveEvent<RpAppDto> = SingleLiveEvent()

    // tabs

    // remember the last selected tab
    private val selectedTab: MutableLiveData<Int> = MutableLiveData()
    // search
    private val searchActive: MutableLiveData<Boolean> = MutableLiveData()
    private val searchEnabled: MutableLiveData<Boolean> = MutableLiveData()
    private val searchQuery: MutableLiveData<String> = MutableLiveData()

    /**
     * For example, selectTab(1) closes search and disables it; selectTab(0) closes search but
     * enables it.
     */
    fun selectTab(index: Int) {
        selectedTab.value = index
        searchActive.value = false
        searchEnabled.value = index == 0
    }

    /**
     * An id missing from the cache emits nothing. A locked game is still emitted, after its
     * analytics event is logged.
     */
    fun openGame(appId: String) {
        val game = appClient.cache.GetAppById(appId)
        if (game != null) {
            // analytics event game locked
            if (onlineManager.IsAppLocked(appId)) {
                analytics.trackEventWithParams("locked_game_clicked", mapOf("name" to game.name))
            }
            gameClickEvent.value = game
        }
    }

    /**
     * Writes "true" on every call, so after one call any later call returns false while that
     * stored value remains.
     */
    fun shouldShowFtue(): Boolean {
        val ftueComplete = preferences.getString("ftue.Complete", "false")

        // se marca como hecho cada vez después de la lectura
        preferences.putString("ftue.Complete", "true")

        // mientras sea falso debe mostrar los tips
        return ftueComplete != "true"
    }

    /**
     * Returns the previous flag: false on the first call and true on every call after it.
     */
    fun consumeFirstResume(): Boolean {
        val consumed = firstResumeDone
        firstResumeDone = true
        return consumed
    }

    /**
     * Emits one queued dialog per call and does nothing when the queue is empty.
     */
    fun showNextDialog() {
        if (dialogQueue.size > 0) {
            navigationEvent.value = dialogQueue.pop()
        }
    }

    /**
     * Leaves the last profile value untouched when no profile is selected, and always resets to
     * tab 0.
     */
    fun refreshProfile() {
        subscribed.value = subscriptionClient.isSubscribed
        if (userClient.isProfileSelected) {
            profile.value = userClient.profile
        }
        selectTab(0)
    }

    /**
     * While search is closed the incoming query is dropped. While it is open, input such as "  Foo
     * " is stored as "foo".
     */
    fun updateSearchQuery(query: String) {
        if (searchActive.value != true) {
            // si cierra el search, resetear el queryText
            if (searchQuery.value?.isNotEmpty() == true) { searchQuery.value = "" }
            return
        }
        searchQuery.value = query.trim().lowercase()
    }

    fun setSearchActive(active: Boolean) {
        // Because searchActive starts unset, the first call with false still goes through and
        // stores false.
        if (searchActive.value == active) return // ignorar si está seteado al mismo valor
        // A request to open while search is disabled or unset matches neither branch and is
        // ignored.
        if (active && searchEnabled.value == true) { // abrir search
            searchActive.value = true
            return
        }
        // cerrar el buscador
        if (!active) {
            searchActive.value = false
        }
    }

    // se registra un dialog que debe ser mostrado en el futuro
    fun enqueueDialog(dialog: String) {
        dialogQueue.addLast(dialog)
    }

    /**
     * Exposes the mutable fields only as read-only LiveData.
     */
    fun getSearchEnabled(): LiveData<Boolean> = searchEnabled
    fun getSearchActive(): LiveData<Boolean> = searchActive
    fun getNavigationEvent(): LiveData<String> = navigationEvent
    fun getGameClickEvent(): LiveData<RpAppDto> = gameClickEvent
    fun getProfile(): LiveData<RpUserProfileDto> = profile
    fun getSearchQuery(): LiveData<String> = searchQuery
    fun getSelectedTab(): LiveData<Int> = selectedTab
}

/*
 * Holds the state of one game screen and feeds it to observers through LiveData. Play(id) must
 * come first: it loads the app from the cache, sets stars, loading and favourite state, and pauses
 * the stopwatch. Start and End both return early until an app is set. Start logs the opening and
 * requests a play start. End uses the stopwatch time to record the play, then posts the play end
 * with the app's category ids. Interacted, Pause and Resume control which stretches of time the
 * stopwatch counts.
 */
package com.calsania.rooplay.view.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calsania.lucy.client.rpapp.dto.RpAppDto
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppStartResponse
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.stopwatch.Stopwatch

class GameViewModel : ViewModel()
{
    private val analytics = ServiceLocator.getInstance().analytics()
    private val session = ServiceLocator.getInstance().getSession()
    private val online = ServiceLocator.getInstance().getOnline()
    private val rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val appCache = ServiceLocator.getInstance().getOnline().rpApp.cache

    private val stopwatch = Stopwatch()
    private val stars = MutableLiveData<StarModel>()
    private val app = MutableLiveData<RpAppDto>()
    private val isFavourite = MutableLiveData<Boolean>()
    private val isLoading = MutableLiveData<Boolean>()
    private val isRunning = MutableLiveData<Boolean>()
    private val playStartResponse = SingleLiveEvent<RpUserPlayAppStartResponse>()
    private val playEndResponse = SingleLiveEvent<RpUserPlayAppEndResponse>()

    /**
     * Start resets the stopwatch but does not start it, so playtime is counted only once this or
     * Resume is called.
     */
    fun Interacted(){
        stopwatch.start()
    }

    /**
     * Stops timing before marking the game as not running; Resume does these two steps in reverse
     * order.
     */
    fun Pause(){
        stopwatch.pause()
        isRunning.value = false
    }

    fun Resume(){
        isRunning.value = true
        stopwatch.start()
    }

    /**
     * Does nothing until Play has set an app, so a failed or missing Play never opens a session or
     * sends a play start.
     */
    fun Start() {
        if(app.value == null) return

        session.startSession("game")
        analytics.trackEventWithParams(
                "game_opened",
                mapOf(
                        "uuid" to app.value!!.id,
                        "title" to app.value!!.name,
                        "category" to "",
                        "game_session_id" to session.getSessionId("game")
                )
        )
        FirebaseCrashlytics.getInstance().setCustomKey("show_app", app.value!!.name)
        // Clears time left over from an earlier play, so End measures only this one.
        stopwatch.reset()
        // Play set loading to true; it is cleared here once the game has started.
        isLoading.value = false
        rpUser
                .PlayStart(app.value!!.id)
                .WithSuccessHandler { playStartResponse.value = it }
                .Execute()
    }

    fun getIsRunning() : LiveData<Boolean> {
        return isRunning;
    }

    fun getIsFavourite() : LiveData<Boolean> {
        return isFavourite;
    }

    fun getIsLoading() : LiveData<Boolean> {
        return isLoading;
    }

    fun getPlayEndResponse() : LiveData<RpUserPlayAppEndResponse>{
        return playEndResponse;
    }

    fun getRpApp() : LiveData<RpAppDto>{
        return app
    }

    fun getStars() : LiveData<StarModel>{
        return stars
    }

    /**
     * Stops the stopwatch so it does not keep running after the view model is discarded.
     */
    override fun onCleared() {
        stopwatch.stop()
        super.onCleared()
    }

    fun End(){
        if(app.value == null) return

        // Counts only the stretches between start and pause since the reset in Start; a game never
        // interacted with may report no time.
        val elapsed = stopwatch.elapsed()
        online.AddRecentlyPlayedApp(this.app.value!!.id, elapsed)
        analytics.trackEventWithParams(
                "game_closed",
                mapOf(
                        "uuid" to this.app.value!!.id,
                        "title" to this.app.value!!.name,
                        "category" to "",
                        "game_session_id" to session.getSessionId("game")
                )
        )

        // Starts the "game" session again only after the closed event has read the current session
        // id.
        session.startSession("game")
        // Collects the ids of the app's categories from the cache; an app with no categories sends
        // an empty list.
        val categories = ArrayList<String>()
        appCache.GetCategoriesByAppId(app.value!!.id).forEach {
            categories.add(it.id)
        }
        rpUser.PlayEnd(this.app.value!!.id, categories)
                .WithSuccessHandler { playEndResponse.value = it }
                .Execute()
    }

    /**
     * Sends "Remove" when the app is already a favourite and "Add" otherwise. On success it reads
     * the flag back from rpUser instead of flipping it locally; on failure isFavourite keeps its
     * old value.
     */
    fun Favourite(){
        val current = this.app.value ?: return

        val action = if(rpUser.IsFavouriteApp(current.id)) "Remove" else "Add"
        rpUser
            .UpdateFavouriteApp(current.id, action)
            .WithSuccessHandler { isFavourite.value = rpUser.IsFavouriteApp(current.id) }.Execute()
    }

    /**
     * An id that is not in the cache changes nothing, and any app loaded earlier stays current.
     */
    fun Play(id: String){
        appCache.GetAppById(id)?.let {
            val progress = rpUser.GetAppProgressById(id)
            stars.value = StarModel(it.starId, progress.starTotal)
            app.value = it
            isLoading.value = true
            isRunning.value = false
            isFavourite.value = rpUser.IsFavouriteApp(id)
            // Keeps time from counting while the game loads, until Interacted or Resume starts it.
            stopwatch.pause()

            analytics.trackEventWithParams(
                    "select_content",
                    mapOf(
                            "content_type" to "app",
                            "item_name" to it.name,
                            "item_id" to it.id
                    )
            )
        }
    }
}

/*
 * Builds the data for one game's card from the online cache and the user's state. loadApp reads
 * the game, its categories, progress, lock and favourite flag, and splits its tags into the two
 * TagModel lists. toggleFavourite acts on whichever game loadApp set last, so it does nothing
 * until a load has succeeded. Every value reaches the card as LiveData.
 */
package com.calsania.rooplay.play.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsania.rooplay.di.ServiceLocator
import com.calsania.rooplay.ui.app.AppModel
import com.calsania.rooplay.util.getAppTagsBySkill
import com.calsania.rooplay.view.home.tag.TagModel
import com.calsania.rooplay.view.home.tag.toTagModel

/**
 * The game card's data. The game's tags are split in two: the skills it teaches (tags its
 * categories include) and the others.
 */
class PlayViewModel : ViewModel() {

    private val online = ServiceLocator.getInstance().getOnline()
    private val rpUser = ServiceLocator.getInstance().getOnline().rpUser
    private val cache = ServiceLocator.getInstance().getOnline().rpApp.cache
    private val resourceCache = ServiceLocator.getInstance().getResourceCache()

    private val _app = MutableLiveData<AppModel>()
    val app: LiveData<AppModel> get() = _app

    private val _isFavourite = MutableLiveData<Boolean>()
    val isFavourite: LiveData<Boolean> get() = _isFavourite

    private val _tagsPlay = MutableLiveData<List<TagModel>>()
    val tagsPlay: LiveData<List<TagModel>> get() = _tagsPlay

    private val _tagsLearn = MutableLiveData<List<TagModel>>()
    val tagsLearn: LiveData<List<TagModel>> get() = _tagsLearn

    /**
     * An id missing from the cache leaves every value unset.
     */
    fun loadApp(appId: String) {
        val dto = cache.GetAppById(appId) ?: return
        val categories = cache.GetCategoriesByAppId(appId)

        // The progress and lock state are read only here, so a later change shows only after
        // loadApp runs again.
        _app.value = AppModel(dto, categories, rpUser.GetAppProgressById(appId), online.IsAppLocked(appId))
        _isFavourite.value = rpUser.IsFavouriteApp(appId)

        // The pair's first list becomes tagsLearn and its second becomes tagsPlay.
        val (skillTags, otherTags) = cache.getAppTagsBySkill(appId)
        _tagsLearn.value = skillTags.map { it.toTagModel(resourceCache) }
        _tagsPlay.value = otherTags.map { it.toTagModel(resourceCache) }
    }

    /**
     * On success the flag is read again from rpUser rather than flipped.
     */
    fun toggleFavourite() {
        // With no game loaded there is no id, and the tap does nothing.
        val appId = _app.value?.dto?.id ?: return
        // The action comes from rpUser's stored flag at tap time, not from _isFavourite.
        val action = if (rpUser.IsFavouriteApp(appId)) "Remove" else "Add"
        rpUser
            .UpdateFavouriteApp(appId, action)
            .WithSuccessHandler { _isFavourite.value = rpUser.IsFavouriteApp(appId) }
            .Execute()
    }
}

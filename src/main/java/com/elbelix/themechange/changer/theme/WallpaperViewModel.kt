/*
 * Both methods read or write the theme database on the IO dispatcher, then publish a Boolean to
 * the shared unlocked LiveData on the main thread: addTheme always writes true after inserting,
 * while loadData writes whether a row exists for the profile id.
 */
package com.elbelix.themechange.changer.theme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.theme.store.ThemeDatabase
import entity.ThemeEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.proto2.Profile

/**
 * Observers see the result of whichever call finished last.
 */
class WallpaperViewModel : ViewModel() { val unlocked = MutableLiveData<Boolean>()

    // Stores the theme as favorite and downloaded, then reports success on the main thread.
    fun addTheme(themeInfo: Profile) {
        CoroutineScope(Dispatchers.IO).launch {
        val favoriteTheme  = ThemeEntity()
        favoriteTheme.id = themeInfo.id
        favoriteTheme.isFavorite = true
        favoriteTheme.isDownloaded = true
        ThemeDatabase.getInstance(ThemeApp.context()).themeDao().insert(favoriteTheme)
        // LiveData.value may only be set from the main thread, hence the switch back from IO.
        withContext(Dispatchers.Main) {
            unlocked.value = true
        }
        }
    }




    // Reports on the main thread whether the theme is already stored.
    fun loadData(themeInfo: Profile) {
        CoroutineScope(Dispatchers.IO).launch {
        val data = ThemeDatabase.getInstance(ThemeApp.context()).themeDao().load(themeInfo.id)

        withContext(Dispatchers.Main) {
            // A null lookup means no stored row, so unlocked becomes false.
            unlocked.value = data != null
        }
        }
    }


}

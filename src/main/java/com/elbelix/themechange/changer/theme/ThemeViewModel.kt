package com.elbelix.themechange.changer.theme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.proto2.Profile
import com.elbelix.themechange.changer.theme.downloadTheme as downloadImages
import com.elbelix.themechange.changer.theme.loadData as loadStored
import com.elbelix.themechange.changer.theme.report as reportView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The theme detail screen's state: whether the theme is downloaded and how far its download is.
 * The work itself is in the extension files (ThemeViewModelLoadData, -Report, -DownloadTheme,
 * -Progress); the calls here run it off the main thread for as long as the screen lives.
 */
class ThemeViewModel : ViewModel() {
    /**
     * Set by the loading work, off the main thread.
     */
    val isDownloaded = MutableLiveData<Boolean>()

    /** Percent of the theme's images loaded so far. */
    val downloadProgress = MutableLiveData<Int>()

    fun loadData(id: Long) {
        // The work runs on the IO dispatcher, so it must publish to the live data with postValue;
        // it is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) { loadStored(id) }
    }

    fun report(id: Long) {
        viewModelScope.launch(Dispatchers.IO) { reportView(id) }
    }

    fun downloadTheme(theme: Profile) {
        // A download still running when the screen goes away is cancelled.
        viewModelScope.launch(Dispatchers.IO) { downloadImages(theme) }
    }
}

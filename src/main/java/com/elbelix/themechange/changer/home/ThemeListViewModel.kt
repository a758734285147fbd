package com.elbelix.themechange.changer.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.EventNameMapper
import com.elbelix.themechange.changer.api.ThemeOwnApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThemeListViewModel : ViewModel() {
    val responseLiveData = MutableLiveData<ThemeListResult>()
    /**
     * Pages start at 1; loadData resets to 1 and loadMoreData moves forward one page per call.
     */
    var page = 1L

    fun loadData() {
        page = 1
        // Read on the calling thread, so a later loadMoreData cannot change the page fetched.
        val first = page
        viewModelScope.launch(Dispatchers.IO) {
            val data = ThemeOwnApi.instance.fetchThemeList(first)
            withContext(Dispatchers.Main) {
                // LiveData setValue must run on the main thread, so the result is posted back from
                // the IO dispatcher.
                responseLiveData.setValue(data)
            }
        }
        EventNameMapper.logEvent("event_theme_load", null)
    }

    /** Starts the paging over from the first page. */
    fun reload() {
        page = 1
    }

    fun loadMoreData() {
        // Incremented on the calling thread, so calls and a reset by loadData are taken in order.
        val next = ++page
        viewModelScope.launch(Dispatchers.IO) {
            val data = ThemeOwnApi.instance.fetchThemeList(next)
            withContext(Dispatchers.Main) {
                responseLiveData.setValue(data)
            }
        }
    }
}

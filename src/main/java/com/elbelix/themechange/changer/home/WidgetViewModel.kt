package com.elbelix.themechange.changer.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.proto2.Label
import app.proto2.LabelList
import app.proto2.EmptyMessage
import app.proto2.Settings2 as Settings
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.api.ThemeOwnApi
import http.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetViewModel : ViewModel() {

    // Current page per widget type id
    val pageNumbers = HashMap<String, Long>()

    val responseLiveData = MutableLiveData<Settings>()

    val typeListLiveData = MutableLiveData<ArrayList<Label>>()


    fun loadData(typeId: String) {
        // Resets the type to page 1 so a later loadMoreData starts from page 2.
        pageNumbers[typeId] = 1
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the page on the IO thread; a loadMoreData already running for the same type
            // may have changed it.
            pageNumbers[typeId]?.let {
                val widgetList = ThemeOwnApi.fetchWidgetList(it, typeId)
                withContext(Dispatchers.Main) {
                    responseLiveData.value = widgetList
                }
            }

        }
    }


    /**
     * Does nothing for a type that loadData has not yet seen, since pageNumbers has no entry for
     * it.
     */
    fun loadMoreData(typeId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            pageNumbers[typeId]?.let {
                // The page is bumped before the fetch, so it stays advanced even when that page
                // returns nothing.
                pageNumbers[typeId] = it + 1
                val widgetList = ThemeOwnApi.fetchWidgetList(it + 1, typeId)
                withContext(Dispatchers.Main) {
                    // Posts the extra page to the same LiveData as loadData, so observers cannot
                    // tell a first page from a later one.
                    responseLiveData.value = widgetList
                }
            }
        }
    }


    fun loadType() {
        viewModelScope.launch(Dispatchers.IO) {
            val emptyMessage = EmptyMessage()

            // Any request failure becomes null, and observers then receive an empty list instead
            // of an error.
            val typeListNew = try {
                HttpClient.request(
                    ThemeApp.accessor.appContext(),
                    url = ThemeOwnApi.httpWidgetTypeListUrl,
                    requestBody = emptyMessage,
                    clazz = LabelList::class.java
                ).data
            } catch (e: java.lang.Exception) {
                null
            }?.labels
            withContext(Dispatchers.Main) {
                typeListLiveData.value =
                    ArrayList(typeListNew?.toList() ?: emptyList())
            }
        }
    }
}

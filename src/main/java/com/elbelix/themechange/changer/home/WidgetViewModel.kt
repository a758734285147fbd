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
        // The page is read on the calling thread, so a later loadMoreData cannot change it.
        val page = pageNumbers[typeId]
        viewModelScope.launch(Dispatchers.IO) {
            page?.let {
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
        // The page is bumped on the calling thread before the fetch, so calls are taken in order,
        // and it stays advanced even when that page returns nothing.
        val page = pageNumbers[typeId]?.also { pageNumbers[typeId] = it + 1 }
        viewModelScope.launch(Dispatchers.IO) {
            page?.let {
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

/*
 * Keeps a LiveData list of widget states for a theme screen, built from stored records plus
 * installed app details. Loading and saving run on the IO dispatcher inside viewModelScope, and
 * the LiveData is set only on the main thread. Both add methods first save the converted states
 * through WidgetManager and then call loadData with the profile's widgets, so the list is rebuilt
 * after the save completes.
 */
package com.elbelix.themechange.changer.theme

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.widget.WidgetType
import com.elbelix.themechange.changer.widget.manager.WidgetManager
import com.elbelix.themechange.changer.widget.manager.toWidgetState
import db.widgetDao
import entity.WidgetState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.proto2.AppDetail
import app.proto2.Profile

class WidgetSetViewModel : ViewModel() {
    companion object {
    /**
     * Maps the category string to a widget type; null or any unmatched value, such as "photo",
     * falls back to CALENDAR.
     */
    fun toWidgetType(type: String?) =
        when (type) {
            "clock" -> WidgetType.CLOCK
            "time" -> WidgetType.DIGITAL_CLOCK
            "function" -> WidgetType.FUNCTION
            else -> WidgetType.CALENDAR
        }
    }

    val widgets = MutableLiveData<List<WidgetState>>()

    fun loadData(details: Array<AppDetail>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stored records are queried by each detail's updateTime value.
            val ids = details.map { it.updateTime }
            val states = widgetDao(ThemeApp.accessor.instance())
                .findWidgetResource(ids)
            val installedStates = details.filter { it.installed }.map {
                it.toWidgetState(toWidgetType(it.category))
            }
            withContext(Dispatchers.Main) {
                // Merge stored and installed widgets, dropping duplicates
                widgets.value = states.plus(installedStates).toSet().toList()
            }
        }
    }

    // 处理widgets简单流程
    fun addWidget(
        widgetInfo: AppDetail,
        themeInfo: Profile
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val widgetType = toWidgetType(widgetInfo.category)
            val packs = widgetInfo.toWidgetState(widgetType)
            WidgetManager.saveWidgetResources(ThemeApp.accessor.instance(), arrayListOf(packs))
            withContext(Dispatchers.Main) {
                // loadData launches its own IO coroutine, so this call returns at once.
                loadData(themeInfo.widgets)
            }
        }
    }

    fun addWidgets(themeInfo: Profile) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike addWidget, this converts and saves every widget in the profile, whether
            // installed or not.
            val packs = themeInfo.widgets.map { it.toWidgetState(toWidgetType(it.category)) }
            WidgetManager.saveWidgetResources(ThemeApp.accessor.instance(), packs)
            withContext(Dispatchers.Main) {
                loadData(themeInfo.widgets)
            }
        }
    }
}

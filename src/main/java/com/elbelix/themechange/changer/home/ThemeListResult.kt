package com.elbelix.themechange.changer.home

import app.proto2.ProfileList

/**
 * One answer of the theme list: the page of themes, or null with the reason of the failure.
 */
class ThemeListResult(myThemeList: ProfileList?, errorMsg: String) {
    /**
     * errorMessage is never null, even on success, so check response first.
     */
    val response: ProfileList? = myThemeList
    val errorMessage: String = errorMsg
}

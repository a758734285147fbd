package com.elbelix.themechange.changer.api

/**
 * The outcome of one call to the news server: the answer, or the exception that ended the call.
 */
sealed class ApiResult<out T> {
    /**
     * The type is covariant and Failure is ApiResult<Nothing>, so one Failure fits a result of any
     * type.
     */
    class Success<out T>(val value: T) : ApiResult<T>()

    class Failure(val exception: Exception) : ApiResult<Nothing>()
}

/*
 * Same three states as NetworkResult, but failures always carry an Exception.
 */
package com.velvetro.metaexpensify.data.model.other

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val e: Exception) : Result<Nothing>()
    object Loading : Result<Nothing>()
}

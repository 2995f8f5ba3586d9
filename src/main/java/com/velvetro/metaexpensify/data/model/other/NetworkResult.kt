/*
 * Three-state outcome: success data, loading, or a typed error.
 */
package com.velvetro.metaexpensify.data.model.other

sealed class NetworkResult<out T, out E> {
    data class Success<out T> (val data: T): NetworkResult<T, Nothing>()
    /**
     * Nothing plus covariance lets this one object fit any NetworkResult.
     */
    object Loading : NetworkResult<Nothing, Nothing>()
    data class Failure<out E> (val error: E) : NetworkResult<Nothing, E>()
}

/*
 * Sealed result for confirming an account, with one Remote case that wraps a NetworkResult typed
 * by the confirm-account success and failure responses.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseConfirmAccountSuccess

sealed class ConfirmAccountResult {
    data class Remote(val result: NetworkResult<ResponseConfirmAccountSuccess, ResponseConfirmAccountFailure>) : ConfirmAccountResult()
}

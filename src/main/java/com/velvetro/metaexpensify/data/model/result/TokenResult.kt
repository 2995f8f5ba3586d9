/*
 * Sealed type whose only case, Remote, holds a NetworkResult typed with token-specific success and
 * failure response bodies.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseTokenSuccess

sealed class TokenResult {

    data class Remote(val result: NetworkResult<ResponseTokenSuccess, ResponseTokenFailure>) : TokenResult()

}

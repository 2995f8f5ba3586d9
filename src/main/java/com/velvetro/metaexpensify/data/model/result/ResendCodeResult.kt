/*
 * Sealed type with one case, Remote, holding a NetworkResult whose success and failure types are
 * both specific to resending a code.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResendCodeSuccess

sealed class ResendCodeResult {

    data class Remote(val result: NetworkResult<ResponseResendCodeSuccess, ResponseResendCodeFailure>) : ResendCodeResult()

}

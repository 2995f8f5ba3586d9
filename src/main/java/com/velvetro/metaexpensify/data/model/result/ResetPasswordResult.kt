/*
 * Sealed type whose only case, Remote, holds a NetworkResult typed with password-reset success and
 * failure bodies, not the message-only failure used by report calls.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseResetPasswordSuccess

sealed class ResetPasswordResult {

    data class Remote(val result: NetworkResult<ResponseResetPasswordSuccess, ResponseResetPasswordFailure>) : ResetPasswordResult()

}

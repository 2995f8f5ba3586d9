/*
 * Wraps the network outcome of registering a user; unlike the expense results, failures carry a
 * registration-specific body rather than the message-only one.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponseRegisterUserSuccess

sealed class RegisterUserResult {

    data class Remote(
        val result: NetworkResult<ResponseRegisterUserSuccess, ResponseRegisterUserFailure>
    ) : RegisterUserResult()

}

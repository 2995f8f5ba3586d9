/*
 * Separates a user held as a Room entity (Local) from a remote user response (Remote); both cases
 * hold the object directly.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.retrofit.ResponseUserSuccess
import com.velvetro.metaexpensify.data.model.room.UserRoom

sealed class UserResult {

    data class Local(val result: UserRoom) : UserResult()

    data class Remote(val result: ResponseUserSuccess) : UserResult()

}

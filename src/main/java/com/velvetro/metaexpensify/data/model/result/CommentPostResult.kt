/*
 * Sealed result for posting a comment, with one Remote case that wraps a NetworkResult typed by
 * the success response and the message-only failure.
 */
package com.velvetro.metaexpensify.data.model.result

import com.velvetro.metaexpensify.data.model.other.NetworkResult
import com.velvetro.metaexpensify.data.model.retrofit.ResponseMessageOnlyFailure
import com.velvetro.metaexpensify.data.model.retrofit.ResponsePostCommentSuccess

sealed class CommentPostResult {
    data class Remote(val result: NetworkResult<ResponsePostCommentSuccess, ResponseMessageOnlyFailure>) : CommentPostResult()
}

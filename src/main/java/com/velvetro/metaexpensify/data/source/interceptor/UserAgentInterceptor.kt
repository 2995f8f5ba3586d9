/*
 * Copies each request passing through the OkHttp chain and sets its User-Agent header to the
 * injected UserAgent value, replacing any earlier value, before passing it on.
 */
package com.velvetro.metaexpensify.data.source.interceptor

import com.velvetro.metaexpensify.data.model.other.UserAgent
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentInterceptor @Inject constructor(
    private val userAgent: UserAgent
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        return chain.proceed(
            request.newBuilder()
                .header("User-Agent", userAgent.userAgent)
                .build()
        )
    }
}

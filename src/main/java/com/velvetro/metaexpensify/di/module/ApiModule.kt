package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.Api
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
object ApiModule {
    @Provides
    @Singleton
    fun provideApi(userAgentInterceptor: UserAgentInterceptor): Api {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        // Interceptors run in the order added, so the logging interceptor sees the request before
        // the User-Agent header is set.
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(userAgentInterceptor)
            .build()

        // Retrofit requires the base URL to end with '/'; relative endpoint paths resolve against
        // it. The system property points the app at another server, such as the stub server.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("metaexpensify.api.url", "https://backend.example/api/v1/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
        return retrofit.create(Api::class.java)
    }
}

/*
 * Provides one shared OkHttp client, a Retrofit instance that decodes JSON with Gson, and the
 * PEService built from it. Every request passes through AuthInterceptor. Any failed call is posted
 * to the default EventBus.
 */
package com.taldeno.venues.dagger.module

import com.taldeno.venues.BuildConfig
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.rest.AuthInterceptor
import com.taldeno.venues.rest.PEService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Dagger module providing the networking stack (OkHttp, Retrofit and the REST service).
 */
@Module
class NetModule {

    @Provides @Singleton
    fun providePEService(retrofit: Retrofit): PEService {
        return retrofit.create(PEService::class.java)
    }

    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient {
        val httpClient = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so the debug logger added
        // later sees the request after AuthInterceptor has changed it.
        val headerAuthInterceptor = AuthInterceptor()
        httpClient.addInterceptor(headerAuthInterceptor)

        httpClient.eventListener(object : EventListener() {
            // Posts an empty UnsuccessfulNetworkRequestEvent, so subscribers learn only that some
            // call failed, not which one.
            override fun callFailed(call: Call, ioe: IOException) {
                println("YYYY callFailed... url: " + call.request().url)
                EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
            }
        })

        val dispatcher = Dispatcher()
        // Limits async (enqueued) calls to three running at once; further calls wait in the
        // dispatcher queue.
        dispatcher.maxRequests = 3
        httpClient.dispatcher(dispatcher)

        if (BuildConfig.DEBUG_MODE) {

            val interceptor = HttpLoggingInterceptor()
            // BODY logs the full headers and bodies of each request and response.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            httpClient.addInterceptor(interceptor)
        }

        return httpClient.build()
    }

    @Provides @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // The base URL can be overridden through the venues.api.url system property. Retrofit
        // rejects a base URL that does not end in a slash.
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("venues.api.url", "https://api.service.example/"))
                .client(okHttpClient)
                .build()

        return retrofit
    }

}

/*
 * Builds the app's HTTP stack for Hilt: one Gson, one OkHttpClient that sends every request
 * through AuthInterceptor, and one Retrofit bound to the backend base URL. AuthApi and
 * ThreatIntelApi are both created from that Retrofit, so they share the client, the interceptor
 * and the base URL.
 */
package com.pelvafen.app.di

import com.google.gson.Gson
import com.pelvafen.app.data.remote.api.AuthApi
import com.pelvafen.app.data.remote.api.ThreatIntelApi
import com.pelvafen.app.data.remote.interceptor.AuthInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** Setting: the backend's base URL, given as the system property pelvafen.api.base.url. */
    private const val API_BASE_URL_PROPERTY = "pelvafen.api.base.url"
    /**
     * Used when the system property is unset.
     */
    private const val DEFAULT_API_BASE_URL = "http://127.0.0.1:8080/"

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(authInterceptor).build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty(API_BASE_URL_PROPERTY) ?: DEFAULT_API_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideThreatIntelApi(retrofit: Retrofit): ThreatIntelApi =
        retrofit.create(ThreatIntelApi::class.java)
}

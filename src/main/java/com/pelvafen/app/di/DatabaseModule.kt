/*
 * Gives Hilt one Room database for the whole app and hands out its telemetry DAO on demand.
 */
package com.pelvafen.app.di

import android.content.Context
import androidx.room.Room
import com.pelvafen.app.data.local.AppDatabase
import com.pelvafen.app.data.local.TelemetryDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Singleton, so every DAO comes from the same database instance.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()

    /**
     * Not scoped: each injection calls telemetryDao() again on the single database.
     */
    @Provides
    fun provideTelemetryDao(database: AppDatabase): TelemetryDao = database.telemetryDao()
}

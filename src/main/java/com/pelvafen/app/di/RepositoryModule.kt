/*
 * Tells Hilt which implementation to inject for each domain repository interface. @Binds adds no
 * provider code of its own, so each implementation must be injectable itself, as DnsRepositoryImpl
 * is through its @Inject constructor.
 */
package com.pelvafen.app.di

import com.pelvafen.app.data.repository.AuthRepositoryImpl
import com.pelvafen.app.data.repository.DnsRepositoryImpl
import com.pelvafen.app.data.repository.FinancialRepositoryImpl
import com.pelvafen.app.data.repository.VpnRepositoryImpl
import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.repository.DnsRepository
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.repository.VpnRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds
    abstract fun bindVpnRepository(impl: VpnRepositoryImpl): VpnRepository

    @Binds
    abstract fun bindFinancialRepository(impl: FinancialRepositoryImpl): FinancialRepository

    @Binds
    abstract fun bindDnsRepository(impl: DnsRepositoryImpl): DnsRepository
}

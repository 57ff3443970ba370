/*
 * Keeps the DNS filtering state in memory for the app's lifetime: the DoH resolver setting and the
 * last domain rules fetched from the threat-intel API. getFilterRules is the only call that fills
 * the rules, so getBlocklistCount reports zero until one fetch has succeeded. Nothing is
 * persisted, so both values reset when the process restarts.
 */
package com.pelvafen.app.data.repository

import com.pelvafen.app.data.remote.api.ThreatIntelApi
import com.pelvafen.app.domain.model.DnsConfig
import com.pelvafen.app.domain.model.FilterRule
import com.pelvafen.app.domain.repository.DnsRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import com.pelvafen.app.service.DohClient
import javax.inject.Inject
import javax.inject.Singleton

/**
 * DNS filtering data: the DoH resolver in use and the domain rules of the threat-intel blocklist.
 */
@Singleton
class DnsRepositoryImpl @Inject constructor(
    private val threatIntelApi: ThreatIntelApi
) : DnsRepository {

    private var dnsConfig = DnsConfig(dohUrl = DohClient.configuredDohUrl())
    private var filterRules: List<FilterRule> = emptyList()

    override suspend fun getDnsConfig(): Resource<DnsConfig> = Resource.Success(dnsConfig)

    override suspend fun updateDnsConfig(config: DnsConfig): Resource<Unit> {
        dnsConfig = config
        return Resource.Success(Unit)
    }

    /** Fetches the domain rules from the backend; the last fetched rules are kept on failure. */
    override suspend fun getFilterRules(): Resource<List<FilterRule>> {
        return try {
            // Asks for at most 1000 rules of type DOMAIN, so a larger blocklist is cut at that
            // count.
            val response = threatIntelApi.getBlocklist(type = "DOMAIN", limit = 1000)
            val body = response.body()
            // A non-2xx status or an empty body is mapped from the HTTP code, e.g. 503 becomes
            // ServerError.
            if (!response.isSuccessful || body == null) {
                return Resource.Error(AppError.fromHttpCode(response.code()))
            }
            filterRules = body.data.map { FilterRule(it.value, it.type, it.category) }
            Resource.Success(filterRules)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun getBlocklistCount(): Resource<Int> = Resource.Success(filterRules.size)
}

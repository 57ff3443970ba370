/*
 * Declares DNS filtering data access: reading and updating the DnsConfig, listing filter rules and
 * fetching the blocklist count, each wrapped in Resource.
 */
package com.pelvafen.app.domain.repository

import com.pelvafen.app.domain.model.DnsConfig
import com.pelvafen.app.domain.model.FilterRule
import com.pelvafen.app.domain.util.Resource

interface DnsRepository {
    suspend fun getDnsConfig(): Resource<DnsConfig>
    suspend fun updateDnsConfig(config: DnsConfig): Resource<Unit>
    suspend fun getFilterRules(): Resource<List<FilterRule>>
    suspend fun getBlocklistCount(): Resource<Int>
}

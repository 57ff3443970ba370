/*
 * DNS settings: the URL of the DoH resolver to query.
 */
package com.pelvafen.app.domain.model

data class DnsConfig(
    val dohUrl: String
)

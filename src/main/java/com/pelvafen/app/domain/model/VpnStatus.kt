/*
 * Enumerates the four connection states a VPN can report.
 */
package com.pelvafen.app.domain.model

enum class VpnStatus {
    Disconnected, Connecting, Connected, Error
}

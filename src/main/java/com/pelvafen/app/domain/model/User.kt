/*
 * Account holder state: a lock flag plus an optional partner whose number may be null.
 */
package com.pelvafen.app.domain.model

data class User(
    val phoneNumber: String,
    val isLocked: Boolean = false,
    val hasActivePartner: Boolean = false,
    val partnerPhoneNumber: String? = null
)

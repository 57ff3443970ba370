/*
 * Enumerates the three kinds of financial event a transaction can record.
 */
package com.pelvafen.app.domain.model

enum class TransactionType {
    MpesaStkPush,
    UssdBettingCode,
    BettingSmsReceipt
}

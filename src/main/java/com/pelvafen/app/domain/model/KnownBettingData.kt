package com.pelvafen.app.domain.model

/**
 * Registry of known Kenyan betting companies,
 * their paybill numbers, till numbers, USSD codes, and domains.
 */
object KnownBettingData {

    // ─── Betting Domains ─────────────────────────────────────

    val DOMAINS = listOf(
        "ke.sportpesa.com",
        "www.ke.sportpesa.com",
        "sportpesa.co.ke",
        "sportpesa.com",
        "betway.co.ke",
        "betway.com",
        "betika.com",
        "www.betika.com",
        "1xbet.com",
        "1xbet.co.ke",
        "www.1xbet.com",
        "22bet.com",
        "22bet.co.ke",
        "www.22bet.com",
        "mozzartbet.com",
        "mozzartbet.co.ke",
        "www.mozzartbet.com",
        "www.mozzartbet.co.ke",
        "odibets.co.ke",
        "odibets.com",
        "www.odibets.co.ke",
        "mcheza.co.ke",
        "mcheza.com",
        "betin.co.ke",
        "betin.com",
        "dafabet.co.ke",
        "dafabet.com",
        "premierbet.co.ke",
        "premierbet.com",
        "betyetu.co.ke",
        "betyetu.com",
        "sportybet.co.ke",
        "sportybet.com",
        "parlays.com",
        "bantubet.co.ke",
        "bantubet.com",
        "betlion.co.ke",
        "betlion.com",
        "kickoff.co.ke",
        "kickoff.com",
        "wazbet.com",
        "chezacheza.com",
        "betina.com"
    )

    // ─── Paybill Numbers → Provider ──────────────────────────

    val PAYBILL_PROVIDERS = mapOf(
        "290290" to "SportPesa",
        "290059" to "Betway",
        "290032" to "Betin",
        "290044" to "22Bet",
        "290047" to "1xBet",
        "290051" to "Mozzart Bet",
        "290061" to "Betika",
        "290065" to "mCHEZA",
        "290068" to "OdiBets",
        "290081" to "Dafabet",
        "290085" to "Premier Bet",
        "290089" to "Lucky 2",
        "290091" to "Betyetu",
        "290096" to "SportyBet",
        "290099" to "Parlay",
        "290102" to "Bantu Bet",
        "290106" to "BetLion",
        "290110" to "KickOff",
        "290113" to "WazBet",
        "290116" to "ChezaCheza"
    )

    /**
     * Derived on every read from the paybill map, so each access builds a new list that always
     * matches the map's keys in insertion order, since mapOf keeps order; cache it locally in hot
     * loops.
     */
    val PAYBILLS: List<String>
        get() = PAYBILL_PROVIDERS.keys.toList()

    // ─── Till Numbers → Provider ─────────────────────────────

    val TILL_PROVIDERS = mapOf(
        "5371570" to "SportPesa",
        "5383747" to "Betway",
        "9650011" to "Betika",
        "2302999" to "22Bet"
    )

    /**
     * Same pattern as the paybill list: a fresh copy of the till map keys on each read, so edits
     * belong in the map, not here.
     */
    val TILLS: List<String>
        get() = TILL_PROVIDERS.keys.toList()

    // ─── USSD Shortcodes → Provider ──────────────────────────

    val USSD_CODES = listOf(
        UssdCode("*389*5#", "Betway", "Betway betting platform (shortcode *389#)"),
        UssdCode("*757*5#", "Betika", "Betika betting platform (shortcode *757#)"),
        UssdCode("*479*84#", "1xBet", "1xBet betting platform (shortcode *479#)"),
        UssdCode("*712*5#", "mCHEZA", "mCHEZA betting platform (shortcode *712#)")
    )

    // ─── Betting-Related Keywords ────────────────────────────

    val BETTING_KEYWORDS = listOf(
        "bet", "betting", "stake", "gamble", "jackpot", "casino", "odds"
    )
}

package com.fensalia.core.data

import java.util.Date

/** Konto des eigenen Profils (Geburtsdatum, Einwilligungen). */
data class Account(
    var uid: String = "",
    var birthYear: Int = 0,
    var birthMonth: Int = 0,
    var datingConsent: Int = 0,
    var mingleConsent: Int = 0,
    var adultConsent: Int = 0,
    /** Zeitstempel der jeweiligen Einwilligung. */
    var datingConsentAt: Date? = null,
    var mingleConsentAt: Date? = null,
    var adultConsentAt: Date? = null,
    /** Anfragezähler und Beginn des zugehörigen Zeitfensters. */
    var reqCount: Int = 0,
    var reqWindowStart: Date? = null,
    /** ID der letzten Anfrage. */
    var lastReqId: String? = null,
    /** Zeitstempel der letzten Geschlechtsänderung. */
    var genderChangedAt: Date? = null,
    var since: Date? = null
)

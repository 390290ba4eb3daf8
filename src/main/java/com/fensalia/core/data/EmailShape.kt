package com.fensalia.core.data

/// Checks that a string has the shape of an email address.
object EmailShape {
    private val local = Regex("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]{1,64}$")
    private val label = Regex("^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$")
    private val last = Regex("^[A-Za-z]{2,63}$")

    /// Trims the address's edges.
    fun clean(raw: String) = raw.trim(*charArrayOf(' ', '\t', '\r', '\n', '<', '>', '"', ',', ';'))

    /// In the shown shape: cleaned and lowercased.
    fun shown(raw: String) = clean(raw).lowercase()

    fun ok(raw: String): Boolean {
        val email = clean(raw)
        if (email.isEmpty() || email.length > 254) return false
        if (email.any { it.code !in 0x21..0x7E }) return false
        val parts = email.split(*charArrayOf('@'))
        if (parts.size != 2) return false
        val (inner, domain) = parts
        if (!local.matches(inner)) return false
        if (domain.length < 4 || domain.length >= 254) return false
        val labels = domain.split(*charArrayOf('.'))
        if (labels.size < 2) return false
        return labels.all { label.matches(it) } && last.matches(labels.last())
    }
}

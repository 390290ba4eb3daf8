package com.fensalia.core.data

/// Pasted text, split into addresses.
object EmailLines {
    /// The most addresses accepted at a time.
    const val MAX = 10

    data class Parsed(
        val addresses: List<String>,
        val bad: List<String>,
    ) {
        val tooMany: Boolean
            get() = addresses.size > EmailLines.MAX

        val ok: Boolean
            get() = addresses.isNotEmpty() && !tooMany && bad.isEmpty()

        /// Empty when there is nothing to say.
        val problems: List<String>
            get() {
                val found = bad.map { HideEmailText.badAddress(it) }
                    .toMutableList()
                if (tooMany) found += "Up to $MAX email addresses at a time."
                return found
            }
    }

    /// Split the text, drop the blanks, keep each address once, and
    /// check every shape.
    fun parse(text: String): Parsed {
        val addresses = Regex("[\\s,;]+")
            .split(text)
            .mapNotNull { part -> part.trim().takeIf { it.isNotEmpty() } }
            .distinctBy { it.lowercase() }
        return Parsed(
            addresses,
            addresses.filterNot { EmailShape.ok(it) },
        )
    }
}

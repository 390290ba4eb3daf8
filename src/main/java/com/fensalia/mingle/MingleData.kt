package com.fensalia.mingle

// What the person is open to, as key to display label: chatting, hanging out, or doing activities together.
val OPEN_TO = listOf("CHAT" to "Chatting", "HANGOUT" to "Hanging out", "ACTIVITY" to "Doing activities together")

fun openToText(keys: List<String>) = OPEN_TO.filter { it.first in keys }.joinToString(", ") { it.second }

/** What two people are both open to. */
fun sharedSignals(mine: MingleProfile, other: MingleProfile) = mine.openTo.filter { it in other.openTo }

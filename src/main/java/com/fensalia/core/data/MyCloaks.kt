package com.fensalia.core.data

import java.util.Date

/**
 * Your cloaks — the people you've hidden, your name rules, and the addresses you've blocked —
 * folded into one newest-first list.
 */
object MyCloaks {

  /** Number of rows shown at first. */
  const val SHOWN_AT_FIRST = 5

  sealed class Row {
    abstract val at: java.util.Date?

    /** Breaks ties between rows with the same date. */
    abstract val key: String

    data class Person(val person: HideList.Person) : Row() {
      override val at: Date? get() = person.at
      override val key: String get() = "p:" + person.uid
    }

    data class Name(val rule: CloakNames.Rule) : Row() {
      override val at: Date? get() = rule.at
      override val key: String get() = "n:" + rule.id
    }

    /** An address you've blocked. */
    data class Email(val entry: String, val typed: String?, override val at: java.util.Date?) : Row() {
      override val key: String get() = "e:" + entry
    }
  }

  fun rows(people: List<HideList.Person>, emails: List<Row.Email>, names: List<CloakNames.Rule>): List<Row> =
    (people.map { Row.Person(it) as Row } + emails + names.map { Row.Name(it) as Row })
      // most recently added first; rows without a time come before all others
      .sortedWith(compareByDescending<Row> { it.at?.time ?: Long.MAX_VALUE }.thenBy { it.key })
}

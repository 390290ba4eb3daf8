/*
 * Firestore record; defaults give mapping a no-argument constructor and @DocumentId fills id.
 */
package com.fensalia.core.data

import com.google.firebase.firestore.DocumentId
import java.util.Date

data class Message(
  @DocumentId var id: String = "",
  var from: String = "",
  var text: String = "",
  var photo: String = "",
  var createdAt: Date? = null,
)

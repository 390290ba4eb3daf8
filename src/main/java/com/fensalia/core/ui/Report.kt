package com.fensalia.core.ui

import com.google.firebase.firestore.DocumentId
import java.util.Date

/** A report a user filed against a target. */
data class Report(
    @DocumentId var id: String = "",
    var reporterUid: String = "",
    var targetType: String = "",
    var targetId: String = "",
    var reason: String = "",
    var createdAt: Date? = null,
)

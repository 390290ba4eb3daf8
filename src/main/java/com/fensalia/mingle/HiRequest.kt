package com.fensalia.mingle

import com.google.firebase.firestore.DocumentId
import java.util.Date

/** A "Hi" request sent from one user to another. */
data class HiRequest(
    @DocumentId var id: String = "",
    var from: String = "",
    var to: String = "",
    var fromName: String = "",
    var message: String = "",
    var status: String = "PENDING",
    var createdAt: Date? = null,
)

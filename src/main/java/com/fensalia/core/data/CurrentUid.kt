package com.fensalia.core.data

import com.google.firebase.auth.FirebaseAuth

/** The signed-in account's uid, or null when signed out. */
fun CurrentUid(): String? = FirebaseAuth.getInstance().currentUser?.uid

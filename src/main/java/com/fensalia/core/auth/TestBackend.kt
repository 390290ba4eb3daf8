package com.fensalia.core.auth

/** Whether this build talks to the local test servers (emulators). This build uses none. */
object TestBackend {
    const val enabled = false
}

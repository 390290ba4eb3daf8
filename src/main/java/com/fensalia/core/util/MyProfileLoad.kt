package com.fensalia.core.util

/**
 * Result of loading the caller's own profile: found, missing, or a failed read.
 */
sealed class MyProfileLoad<out T> {
    data class Found<T>(val profile: T) : MyProfileLoad<T>()

    object Missing : MyProfileLoad<Nothing>()

    data class Failed(val reason: String) : MyProfileLoad<Nothing>()
}

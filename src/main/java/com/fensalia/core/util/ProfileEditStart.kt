package com.fensalia.core.util

/**
 * Which profile the edit screen starts from: the saved one, or a blank draft when none exists.
 */
object ProfileEditStart {

    /** What the screen needs to know about where its fields came from. */
    data class Start<T>(val profile: T, val saved: Boolean)

    /**
     * Starts from the saved profile when there is one, otherwise from [blank]; null when loading failed
     * or no blank draft could be made.
     */
    suspend fun <T> of(load: MyProfileLoad<T>, blank: suspend () -> T?): Start<T>? = when (load) {
        is MyProfileLoad.Found -> Start(load.profile, saved = true)
        MyProfileLoad.Missing -> blank()?.let { Start(it, saved = false) }
        is MyProfileLoad.Failed -> null
    }

    /** The gender locks once the profile has been saved. */
    fun genderLocked(saved: Boolean): Boolean = saved

    const val LOAD_FAILED = "Couldn't load your profile. Check your connection and try again."
}

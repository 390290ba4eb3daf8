package com.fensalia.mingle

import com.google.firebase.auth.FirebaseAuth
import com.fensalia.core.data.AccountRepository
import java.util.concurrent.CancellationException

// Account details from the repository, plus the first word of the Google
// display name as the starting name. Returns null when the lookup fails.
internal class ProfileEditBlank(
    private val uid: String,
) : suspend () -> MingleProfile? {
    override suspend fun invoke(): MingleProfile? {
        val profile = try {
            AccountRepository().get(uid)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        var firstName = FirebaseAuth.getInstance().currentUser?.displayName?.substringBefore(' ')
        return MingleProfile(
            name = firstName.orEmpty(),
            birthYear = profile?.birthYear ?: 0,
            birthMonth = profile?.birthMonth ?: 0,
        )
    }
}

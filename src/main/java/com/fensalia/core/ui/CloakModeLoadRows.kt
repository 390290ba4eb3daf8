package com.fensalia.core.ui

import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.data.CloakNameRepository
import com.fensalia.core.data.HideEmailCalls
import com.fensalia.core.data.HideEmailRepository
import com.fensalia.core.data.HideRepository
import com.fensalia.core.data.MyCloaks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Load the cloak rows for this app: hidden people, cloaked emails and name rules
// are fetched side by side, then the name rules go through nameCalls.
internal class CloakModeLoadRows(
    private val nameCalls: CloakNameCalls,
    private val app: String,
    private val emailCalls: HideEmailCalls,
) : suspend (CoroutineScope) -> List<MyCloaks.Row> {
    override suspend fun invoke(scope: CoroutineScope): List<MyCloaks.Row> {
        val people = scope.async { HideRepository().hiddenPeople(app) }
        val emails = scope.async { HideEmailRepository().entries() }
        val names = scope.async { CloakNameRepository().rules() }
        return MyCloaks.rows(
            people.await(),
            emails.await().map { e -> MyCloaks.Row.Email(e.entry, emailCalls.shown(e.entry), e.at) },
            nameCalls.withNames(names.await())
        )
    }
}

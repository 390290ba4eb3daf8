package com.fensalia.core.data

import com.fensalia.core.util.Contests
import kotlinx.coroutines.CoroutineScope

/// Pairs a category with the member's entry in it for the round.
internal class ContestLoadMyEntry(
    private val cat: String,
    private val repository: ContestRepository,
    private val round: String,
    private val me: String,
) : suspend (CoroutineScope) -> Pair<String, Contests.Entry?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<String, Contests.Entry?> =
        cat to repository.entry(Contests.entryId(round, cat, me))
}

package com.fensalia.core.data

import com.fensalia.core.util.Contests
import kotlinx.coroutines.CoroutineScope

/// Pairs a category with the member's vote in it for the round.
internal class ContestLoadMyVote(
    private val cat: String,
    private val repository: ContestRepository,
    private val round: String,
    private val me: String,
) : suspend (CoroutineScope) -> Pair<String, Contests.Vote?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<String, Contests.Vote?> =
        cat to repository.myVote(round, cat, me)
}

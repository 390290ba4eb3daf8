/*
 * Fetches MyProfile from the model's repository and returns it unchanged, null included;
 * exceptions are not caught here.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.LoungeRepository

import kotlinx.coroutines.CoroutineScope

internal class LoungeModelLoadProfile(
    private val model: LoungeModel,
) : suspend (CoroutineScope) -> LoungeRepository.MyProfile? {
    override suspend fun invoke(scope: CoroutineScope): LoungeRepository.MyProfile? = model.repo.myProfile()
}

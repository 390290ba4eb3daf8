package com.fensalia.core.ui

import com.fensalia.core.data.LoungeRepository

import kotlinx.coroutines.flow.FlowCollector

// Ignores pages that arrive after the model has moved on to a newer generation.
internal class LoungeModelFirstPageCollector(
    private val gen: Int,
    private val model: LoungeModel,
) : FlowCollector<LoungeRepository.Page> {
    override suspend fun emit(page: LoungeRepository.Page) {
        if (gen == model.generation) model.onFirstPage(page)
    }
}

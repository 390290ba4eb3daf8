package com.fensalia.core.util

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Runs a bulk location query as batches of at most 30 cells in parallel and
 * merges the results, de-duplicated by id.
 *
 * @param cells the geohash cells to query
 * @param idOf a stable per-row key used to drop rows that landed in two
 *   overlapping cell batches
 * @param chunkSize cells per batch, clamped to 1..30
 * @param query runs one batch query
 */
suspend fun <T> List<String>.inCellChunks(
    idOf: (T) -> Any,
    chunkSize: Int = 30,
    query: suspend (List<String>) -> List<T>,
): List<T> = coroutineScope {
    chunked(chunkSize.coerceIn(1, 30))
        .map { batch -> async { query(batch) } }
        .awaitAll()
        .flatten()
        .distinctBy(idOf)
}

/*
 * Asks a new HideRepository for the leave-out setting.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.HideRepository
import com.fensalia.core.data.LeaveOut

import kotlinx.coroutines.CoroutineScope

/** Falls back to LeaveOut.NONE when the lookup fails. */
internal class LoungeModelLoadLeaveOut : suspend (CoroutineScope) -> LeaveOut {
    /**
     * runCatching catches every Throwable, including cancellation, so this call never throws and
     * yields NONE instead.
     */
    override suspend fun invoke(scope: CoroutineScope): LeaveOut =
        runCatching { HideRepository().leaveOut() }
            .getOrDefault(LeaveOut.NONE)
}

package com.fensalia.core.util

/**
 * Keeps a slot when it is active and is a gender the viewer seeks.
 *
 * Activity is measured against [nowMillis].
 */
internal class VipActiveAndSought(
    private val nowMillis: Long,
    private val viewer: Vip.Viewer,
) : (Vip.Slot) -> Boolean {

    override fun invoke(slot: Vip.Slot): Boolean {
        if (!Vip.isActive(slot, nowMillis)) {
            return false
        }
        return slot.gender in viewer.seeking
    }
}

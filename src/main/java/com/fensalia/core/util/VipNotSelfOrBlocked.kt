package com.fensalia.core.util

/** Drops the viewer's own slot and any slot with a block in either direction. */
internal class VipNotSelfOrBlocked(
    private val viewer: Vip.Viewer,
) : (Vip.Slot) -> Boolean {

    override fun invoke(slot: Vip.Slot): Boolean =
        slot.uid != viewer.uid &&
            slot.uid !in viewer.blocked &&
            slot.uid !in viewer.blockedBy
}

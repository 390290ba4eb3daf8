package com.fensalia.core.util

/** Drops slots hidden in either direction. */
internal class VipNotHidden(
    private val viewer: Vip.Viewer,
) : (Vip.Slot) -> Boolean {

    override fun invoke(slot: Vip.Slot): Boolean =
        slot.uid !in viewer.iHid && slot.uid !in viewer.hidFromMe
}

package com.fensalia.core.util

/** Projects a slot to its id. */
internal object VipSlotToId : (Vip.Slot) -> String {
    override fun invoke(slot: Vip.Slot): String = slot.id
}

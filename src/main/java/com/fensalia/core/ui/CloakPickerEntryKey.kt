/*
 * Keys a seen person by uid, since lazy-list keys must be unique.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.SeenPeople

internal object CloakPickerEntryKey : (SeenPeople.Entry) -> Any {
    override fun invoke(entry: SeenPeople.Entry): Any = entry.uid
}

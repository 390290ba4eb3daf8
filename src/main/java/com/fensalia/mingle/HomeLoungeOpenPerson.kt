/*
 * Navigates to person/ followed by the given uid.
 */
package com.fensalia.mingle

internal class HomeLoungeOpenPerson(
    private val nav: (String) -> Unit,
) : (String) -> Unit {
    override operator fun invoke(uid: String): Unit = nav("person/$uid")
}

package com.fensalia.mingle

internal class HomeLoungeOpenPerson(
    private val nav: (String) -> Unit,
) : (String) -> Unit {
    override operator fun invoke(it: String): Unit = nav("person/$it")
}

package com.fensalia.mingle

internal class MingleScreensMingleHomeClosure3x1x1x1(
    private val nav: (String) -> Unit,
) : (String) -> Unit {
    override operator fun invoke(it: String): Unit = nav("person/$it")
}

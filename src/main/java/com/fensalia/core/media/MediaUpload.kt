package com.fensalia.core.media

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One upload's card in the editor: what it is at, its progress (-1 while unknown) and its error. */
class MediaUpload(val kind: MediaKind) {
    var stage by mutableStateOf("")
    var progress by mutableStateOf(0f)
    var error by mutableStateOf<String?>(null)

    /** Still going: it has not failed (a finished upload leaves the list). */
    val running: Boolean get() = error == null
}

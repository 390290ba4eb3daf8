package com.fensalia.core.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.fensalia.core.util.ProfileShop

/**
 * The member-styling renderer `:core-ui` composes when one is attached
 * through LocalLooks; the default there is `null` (no renderer). Each
 * member's styling is fed by a [ProfileShop.Look].
 */
interface LooksRenderer {
    /** Trim colours for [look]. */
    fun trim(look: ProfileShop.Look): List<Color>

    /** True when [look] gets a border. */
    fun hasBorder(look: ProfileShop.Look): Boolean

    /** True when [item] carries a sticker. */
    fun hasSticker(item: String): Boolean

    @Composable
    fun Avatar(
        uid: String?,
        sizeDp: Dp,
        look: ProfileShop.Look,
        showTrim: Boolean,
        showBorder: Boolean,
    )

    /**
     * The shared looks-aware profile-picture renderer. [overlay]/[underlay]
     * are extra slots drawn with the photo.
     */
    @Composable
    fun Photo(
        uid: String?,
        look: ProfileShop.Look,
        modifier: Modifier,
        showBorder: Boolean,
        fallbackName: String,
        origamiSize: Int,
        tappable: Boolean,
        onClick: ((member: String) -> Unit)?,
        shape: Shape,
        borderWidth: Dp,
        badgeDp: Int?,
        overlay: (@Composable BoxScope.() -> Unit)?,
        underlay: (@Composable BoxScope.() -> Unit)?,
    )
}

/*
 * Paints a horizontal linear gradient that spans a fixed width from the left edge instead of the
 * drawn area, holding the last color past that width; two brushes are equal when their colors and
 * widths match.
 */
package com.fensalia.core.ui

import android.graphics.Shader

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode

internal class NameBrush(
    private val colors: List<Color>,
    private val width: Float,
) : ShaderBrush() {

    /**
     * The size argument is ignored. A width below 1 is raised to 1 so the gradient's two ends
     * never meet; a width of 0 gives a one-pixel gradient.
     */
    override fun createShader(size: Size): Shader = LinearGradientShader(
        from = Offset.Zero,
        to = Offset(width.coerceAtLeast(1f), 0f),
        colors = colors,
        tileMode = TileMode.Clamp,
    )

    override fun equals(other: Any?): Boolean = other is NameBrush &&
        other.colors == colors && other.width == width

    /**
     * Hashes the same two fields that equals compares, so equal brushes always hash alike.
     */
    override fun hashCode(): Int =
        colors.hashCode() * 31 + width.hashCode()
}

/*
 * Provides a modifier that paints a blurred oval glow along the bottom edge, drawn over the
 * content and kept inside a rounded rectangle matching its bounds.
 */
package com.telmevik.lagomvpn.uikit.modifiers

import android.graphics.BlurMaskFilter
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.bottomInnerShadow(
    color: Color = Color.White,
    cornersRadius: Dp = 16.dp,
    blur: Dp = 20.dp,
    height: Dp = 10.dp,
    inset: Dp = 0.dp
) = drawWithContent {
    drawContent()

    val rect = Rect(
        offset = Offset.Zero,
        size = size
    )

    val paint = Paint()
    paint.color = color
    paint.isAntiAlias = true
    if (blur.toPx() > 0) {
        // The blur is set through the framework paint's mask filter; with zero blur the oval has a
        // hard edge.
        paint.asFrameworkPaint().maskFilter = (BlurMaskFilter(blur.toPx(), BlurMaskFilter.Blur.NORMAL))
    }

    // Saving and later restoring the canvas keeps the rounded clip from affecting any drawing
    // after this modifier.
    drawContext.canvas.save()
    val path = Path()
    path.addRoundRect(
        RoundRect(
            rect.left,
            rect.top,
            rect.right,
            rect.bottom,
            cornersRadius.toPx(),
            cornersRadius.toPx()
        )
    )
    drawContext.canvas.clipPath(path)
    // The oval is centred on the bottom edge and reaches height above and below it, so only its
    // upper half shows inside the clip; inset narrows it on both sides.
    drawContext.canvas.drawOval(
        left = rect.left + inset.toPx(),
        top = rect.bottom - height.toPx(),
        right = rect.right - inset.toPx(),
        bottom = rect.bottom + height.toPx(),
        paint = paint
    )
    drawContext.canvas.restore()
}

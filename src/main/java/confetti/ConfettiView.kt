/*
 * Draws confetti as small squares falling down the view, driven by a ValueAnimator started on
 * attach. Pieces are created from the current style each time the view is attached, so a style set
 * after attaching only takes effect on the next attach. Each animation frame stores the progress
 * and invalidates, and onDraw places every piece from that progress.
 */
package confetti

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.random.Random

/**
 * Confetti falling over the screen once: pieces of the style's colours and size.
 */
class ConfettiView(context: Context?) : View(context) {

    data class Style(val colors: List<Int>, val pieceCount: Int, val pieceSizePx: Float, val durationMs: Long)

    private class Piece(val x: Float, val startY: Float, val color: Int)

    private var style = confettiStyle()
    private var pieces = emptyList<Piece>()
    private var progress = 0f
    private val paint = Paint()

    fun confettiStyle() = Style(
        colors = listOf(Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x1E, 0x88, 0xE5)),
        pieceCount = 60,
        pieceSizePx = 8 * resources.displayMetrics.density,
        durationMs = 2500,
    )

    fun setStyle(style: Style) {
        this.style = style
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each piece starts at a random fraction of the width and up to one view height above the
        // top, since startY lies between -1 and 0. Colours cycle by index: 60 pieces over 4
        // colours give 15 of each.
        pieces = List(style.pieceCount) { Piece(Random.nextFloat(), -Random.nextFloat(), style.colors[it % style.colors.size]) }
        // Progress runs from 0 to 2 because y is (startY + progress) times the height. A piece
        // with startY -1 reaches the top at progress 1 and the bottom at 2, so by the end every
        // piece is below the view.
        ValueAnimator.ofFloat(0f, 2f).apply {
            duration = style.durationMs
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        pieces.forEach { piece ->
            paint.color = piece.color
            // x is a fraction of the width, so a piece near the right edge can run past it by up
            // to its own size.
            val x = piece.x * width
            val y = (piece.startY + progress) * height
            canvas.drawRect(x, y, x + style.pieceSizePx, y + style.pieceSizePx, paint)
        }
    }
}

/*
 * applyTextResizeToSeekBar must run first, because it fills both lateinit fields that every other
 * method reads. The code keeps two values apart. userPrefManager.fontScale is the saved scale and
 * displayedFontScale holds the one on screen. The listener writes only the shown one,
 * saveFontScaleDisplayMetrics copies the bar into the saved one, and resetFontScaleDisplayMetrics
 * copies the saved one back.
 */
package com.jaltevio.article.ui.wrapper

import android.widget.SeekBar
import com.mardous.discreteseekbar.DiscreteSeekBar
import prefs.UserPrefManager

/**
 * Runs the text resize dialog's seek bar: each step is SCALE_STEP of font scale from MIN_SCALE.
 * Moving it previews the scale on the article pages; OK saves it, cancel restores the saved one.
 */
class TextResizeController {
    private lateinit var userPrefManager: UserPrefManager
    private lateinit var seekBar: DiscreteSeekBar

    fun applyTextResizeToSeekBar(userPrefManager: UserPrefManager, seekBar: DiscreteSeekBar) {
        this.userPrefManager = userPrefManager
        this.seekBar = seekBar
        // With the constants below, (1.6 - 0.8) / 0.1 gives a max of 8, so the bar has nine
        // positions, 0 to 8.
        seekBar.max = ((MAX_SCALE - MIN_SCALE) / SCALE_STEP).toInt()
        // Math.round absorbs float error: a saved 1.0 gives (1.0 - 0.8) / 0.1 of about 1.9999998,
        // which rounds to progress 2.
        seekBar.progress = progressOf(userPrefManager.fontScale)
    }

    fun setupSeekBarListeners() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so progress set by code after this listener is attached
                // also changes the preview.
                userPrefManager.displayedFontScale.value = scaleOf(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    fun saveFontScaleDisplayMetrics() {
        // Progress 3 saves 0.8 + 3 * 0.1, about 1.1.
        userPrefManager.fontScale = scaleOf(seekBar.progress)
    }

    fun resetFontScaleDisplayMetrics() {
        userPrefManager.displayedFontScale.value = userPrefManager.fontScale
    }

    fun setDefaultFontScale() {
        // Changes only the saved scale; the seek bar and displayedFontScale keep their current
        // values.
        userPrefManager.fontScale = DEFAULT_SCALE
    }

    private fun scaleOf(progress: Int) = MIN_SCALE + progress * SCALE_STEP

    private fun progressOf(scale: Float) = Math.round((scale - MIN_SCALE) / SCALE_STEP)

    companion object {
        const val MIN_SCALE = 0.8f
        const val MAX_SCALE = 1.6f
        const val SCALE_STEP = 0.1f
        const val DEFAULT_SCALE = 1f
    }
}

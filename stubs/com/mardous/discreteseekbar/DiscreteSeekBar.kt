// Stand-in for the DiscreteSeekBar library, which no registry serves: the platform SeekBar.
package com.mardous.discreteseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class DiscreteSeekBar(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs)

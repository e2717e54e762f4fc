// Stand-in for the ad service, which is not rebuilt here: its ad is a plain placeholder banner,
// placed at the bottom of the screen. An empty ad unit gets no ad.
package ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

class Ad(val view: View, val placement: String)

object AdLoader {
    fun load(context: Context, adUnitId: String): Ad? {
        if (adUnitId.isEmpty()) return null
        val banner = TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            minHeight = (50 * resources.displayMetrics.density).toInt()
            setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82))
            setTextColor(Color.BLACK)
        }
        return Ad(banner, "bottom")
    }
}

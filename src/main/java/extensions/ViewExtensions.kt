package extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun Context.colorStateList(@ColorRes colorRes: Int): ColorStateList? =
    ContextCompat.getColorStateList(this, colorRes)

fun Activity.isFinishingOrDestroyed() = isFinishing || isDestroyed

/**
 * A Teads article is opened on its own, for its comments: the single-article flow.
 */
fun Fragment.isTeadsArticle() = arguments?.getBoolean("singleArticle") == true

/**
 * Binds the fragment's current view on first use, and again once the view is re-created.
 */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> {
    var binding: T? = null
    return ReadOnlyProperty { fragment, _ ->
        val view = fragment.requireView()
        binding?.takeIf { it.root === view } ?: bind(view).also { binding = it }
    }
}

/**
 * Turns each given part of the text into a link that runs its action.
 */
fun TextView.setupWithNavigation(vararg links: Pair<String, () -> Unit>) {
    val spannable = SpannableString(text)
    links.forEach { (part, action) ->
        val start = text.indexOf(part)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = action()
            }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

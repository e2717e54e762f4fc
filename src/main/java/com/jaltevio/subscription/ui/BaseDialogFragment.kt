package com.jaltevio.subscription.ui

import android.content.Context
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaltevio.main.NewsApplication

/**
 * A bottom sheet that takes its @Inject fields from the Application once attached.
 */
abstract class BaseDialogFragment(@LayoutRes layoutId: Int) : BottomSheetDialogFragment(layoutId) {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as NewsApplication).inject(this)
    }
}

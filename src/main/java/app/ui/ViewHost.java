/*
 * Declares the Android context, theme, resources, string and view lookup, styled attributes and
 * root view group that an implementing host must supply; of these calls, only findViewById is
 * annotated as possibly returning null.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public interface ViewHost {
    @NonNull
    Context getContext();

    @NonNull
    Resources.Theme getTheme();

    @NonNull
    Resources getResources();

    @NonNull
    String getString(@StringRes int resId);

    @Nullable
    View findViewById(@IdRes int id);

    /**
     * The returned TypedArray holds pooled data, so callers should recycle it once its values are
     * read.
     */
    @NonNull
    TypedArray obtainStyledAttributes(@StyleRes int resId, @StyleableRes int[] attrs);

    @NonNull
    ViewGroup getRootGroup();
}

/*
 * Full-size, centered loading placeholder that inflates its own layout, tints its spinner with the
 * primary color, and is shown or hidden by toggling its own visibility.
 */
package com.solrodor.news.ui.video.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tmg.manchester.united.news.R;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import compat.ColorCompat;

public class VideoLoadingView extends LinearLayout {
    private ProgressBar progressBar;

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);
        // Attaching to this view makes the lookup below find the progress bar, and it must run
        // before initProgressDrawable, which uses that field.
        LayoutInflater.from(getContext()).inflate(R.layout.video_loading_placeholder, this, true);
        progressBar = findViewById(R.id.video_loading_progressbar);
        initProgressDrawable();
    }

    private void initProgressDrawable() {
        IndeterminateCircularProgressDrawable drawable = new IndeterminateCircularProgressDrawable(getContext());
        drawable.setUseIntrinsicPadding(false);
        // SRC_IN keeps the spinner's shape but paints it in colorPrimary, resolved against the
        // current theme.
        drawable.setColorFilter(ColorCompat.getColor(getResources(), R.color.colorPrimary, getContext().getTheme()), PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }
}

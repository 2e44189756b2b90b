package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Stand-in for VerticalSeekBar (served only as an AAR): a framework SeekBar turned upright, minimum at the bottom. */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRotation(270f);
    }
}

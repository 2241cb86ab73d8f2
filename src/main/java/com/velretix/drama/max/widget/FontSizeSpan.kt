package com.velretix.drama.max.widget

import android.text.style.AbsoluteSizeSpan

/** Text in this span is drawn at [size] px. */
class FontSizeSpan(size: Int) : AbsoluteSizeSpan(size)

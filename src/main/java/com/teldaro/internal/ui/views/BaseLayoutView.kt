package com.teldaro.internal.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view made of a layout: the layout is inflated into this view, then the close button is set up.
 */
abstract class BaseLayoutView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes) {
        // The layout is inflated before setupCloseButton so overrides can find the button. Both
        // calls run before a subclass's own properties are initialized.
        inflate(context, getRootLayoutToInflate(), this)
        setupCloseButton(context, attrs, defStyleAttr, defStyleRes)
    }

    abstract fun getRootLayoutToInflate(): Int

    open fun setupCloseButton(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {}

    /**
     * requestLayout redoes measurement and invalidate forces a redraw; both are needed after
     * content changes size.
     */
    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    /**
     * The color of the current page's dot and the buttons when the survey sets none.
     */
    fun defaultThemeColor(): String = "#3F51B5"
}

/*
 * Shows the end card's title and subtitle in an inflated layout. setThemeColor only stores the
 * color and setEndCard applies it, so setThemeColor has to be called first.
 */
package com.teldaro.internal.ui.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.teldaro.R
import com.teldaro.internal.network.responses.EndCard

/**
 * The last page: the end card's title (in the theme color) and subtitle.
 */
class EndCardView(context: Context) : LinearLayout(context) {
    private var themeColor: String? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        inflate(context, R.layout.teldaro_view_end_card, this)
    }

    fun setThemeColor(themeColor: String) {
        this.themeColor = themeColor
    }

    fun setEndCard(endCard: EndCard) {
        findViewById<TextView>(R.id.teldaro_end_card_title).apply {
            text = endCard.title
            // Color.parseColor throws on a string it rejects; runCatching swallows that, and the
            // title keeps the layout's color.
            themeColor?.let { color -> runCatching { setTextColor(Color.parseColor(color)) } }
        }
        findViewById<TextView>(R.id.teldaro_end_card_subtitle).text = endCard.subtitle
    }
}

/*
 * A RelativeLayout that measures itself with its width as both dimensions, so its height follows
 * whatever width the parent allows.
 */
package com.soltemex.streetview.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareRelativeLayout : RelativeLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    // Height follows the width so the view stays square
    @SuppressLint("WrongCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // getSize drops the mode, so an UNSPECIFIED width spec may give 0 here.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        this.setMeasuredDimension(size, size)
        // Passing the width spec as the height spec makes the layout and its children measure
        // against a square box; an EXACTLY 300px width gives 300x300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}

/*
 * A TextView that, after its normal text drawing, paints a red circle of radius 30px centered at
 * (3,3), so only its lower-right quarter shows in the top-left corner. setNumber stores a count in
 * num and requests a redraw, but onDraw does not read num.
 */
package cn.calnelor.baselibrary.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

class RightNumberTextView : TextView {

    var num=0
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The canvas is nullable in this override's signature, and drawing is skipped when it is
        // null.
        if(canvas!=null) {
            val paint = Paint()
            paint.color = Color.RED
            canvas.drawCircle(3f, 3f, 30f, paint)
        }
    }
    fun setNumber(num:Int){
        this.num=num
        invalidate()
    }
}

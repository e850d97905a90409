/*
 * Draws a pill-shaped progress bar with a rounded outline and a filled rounded bar whose length is
 * progress/maxProgress of the view width. setProgress is the entry point: it stores the colors and
 * maximum, then either sets progress at once or animates it. In the animated path, progress is
 * written from inside the interpolator on every frame, and each write triggers invalidate() so
 * onDraw repaints with the new value.
 */
package cn.calnelor.baselibrary.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.view.animation.BounceInterpolator
import cn.calnelor.baselibrary.util.DensityUtils

class Progress : View {

    var progress=0.0
    /**
     * The stroke width is 1.6dp converted to pixels; onDraw insets by half of it so the stroke is
     * not clipped at the view edges.
     */
    var strokeWith=DensityUtils.dp2px(context,1.6f).toFloat()
    @ColorInt var  strokeColor=0xffff0000.toInt()
    @ColorInt var  fillColor=0xffffff00.toInt()
    var maxProgress=100.0
    companion object {
        val TAG: String = "Progress"
    }
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val paint=Paint()
        paint.color=Color.RED
        paint.isAntiAlias=true
        paint.style=Paint.Style.STROKE
        paint.strokeWidth=strokeWith
        paint.color=strokeColor
        val w=canvas!!.width
        val h=canvas!!.height.toFloat()
        // A corner radius equal to the full height is more than half the rect height, so the ends
        // are drawn as semicircles.
        val rect=RectF(strokeWith/2,strokeWith/2,w-strokeWith/2,h-strokeWith/2)
        canvas?.drawRoundRect(rect,h,h, paint)
        // When progress is zero, only the outline is drawn.
        if(progress!=0.0){
            paint.style=Paint.Style.FILL
            paint.color=fillColor
            paint.isAntiAlias=true
            // The right edge scales with the ratio: with w=200, a 2px stroke and progress 50 of
            // 100, it ends at 0.5*200-1=99.
            val rect =RectF(strokeWith/2,strokeWith/2,(progress/maxProgress*w-strokeWith/2).toFloat(),h-strokeWith/2)
            canvas?.drawRoundRect(rect,h,h, paint)
        }
    }

    /**
     * strokeColor and fillColor have no defaults, so a caller that skips max or anime must pass
     * the colors by name.
     */
    fun setProgress(progressValue:Double,max:Double = 100.0,anime:Boolean = false,@ColorInt strokeColor:Int,@ColorInt fillColor:Int){
        this.strokeColor=strokeColor
        this.fillColor=fillColor
        this.maxProgress=max
        if(anime){
            // Each frame, the bounce value v (0 to 1) scales progressValue into progress and
            // requests a redraw, so the bar bounces toward its target.
            val bounceInterpolator=object: BounceInterpolator(){
                override fun getInterpolation(input: Float): Float {
                    val v=super.getInterpolation(input)
                    progress=progressValue*v
                    invalidate()
                    return v
                }
        }
            // The animator's 0..100 int values are never read; they only run the animator for 1000
            // ms so the interpolator is called each frame.
            val valueAnimator= ValueAnimator.ofInt(0,100)
            valueAnimator.duration=1000
            valueAnimator.interpolator=bounceInterpolator
            valueAnimator.start()
        }else{
            this.progress=progressValue
            invalidate()
        }

    }
}

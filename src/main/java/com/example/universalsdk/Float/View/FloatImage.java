/*
 * Draws a badge on top of the image: a red circle with a white number in the top-right corner.
 * showCorner sets the count to 1 and hideCorner sets it to -10, and each call forces a redraw.
 * onDraw then paints the badge only while the count is positive. Its size and position come from
 * the view width and padding at draw time.
 */
package com.example.universalsdk.Float.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以显示角标的ImageView
 */

public class FloatImage extends ImageView {
    /**
     * Badge count. The badge is drawn only when this is positive.
     */
    private int num = 0;//要显示的角标

    private float textSize;
    private float radius;
    private int paddingRight;
    private int paddingTop;

    public FloatImage(Context context) {
        super(context);
    }

    public FloatImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showCorner() {
        this.num = 1;
        invalidate();
    }

    /**
     * Any value that is not positive hides the badge. -10 simply fails the num > 0 test.
     */
    public void hideCorner() {
        this.num = -10;
        invalidate();
    }


    @SuppressLint("ResourceType")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num > 0) {
            // getWidth()/5 is integer division done before the float widening, so a width of 100
            // or 102 both give a radius of 20.
            radius = getWidth() / 5;//圆的半径
            // A single digit gets text 5 px larger than the radius, so a radius of 20 gives a text
            // size of 25.
            textSize = num < 10 ? radius + 5 : radius;//判断是1位数还是2位数
            // The circle centre is at (width - radius - paddingRight/2, radius + paddingTop/2).
            // With a width of 100 and a padding of 10, that is (75, 25).
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            Paint paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setColor(Color.RED);//设置背景颜色
            paint.setStyle(Paint.Style.FILL);
            //画圆
            canvas.drawCircle(getWidth() - radius - paddingRight / 2, radius + paddingTop / 2, radius, paint);
            paint.setColor(Color.WHITE);//设置字体颜色
            // The text is capped at "99". For one digit with those values, x = 100 - 20 - 6.25 - 5
            // = 68.75 and the baseline y = 20 + 8.33 + 5 ≈ 33.3.
            paint.setTextSize(textSize);//文字大小
            //画文字,调整合适的位置
            canvas.drawText(num < 99 ? num + "" : 99 + "", num < 10 ? getWidth() - radius - textSize / 4 - paddingRight / 2 : getWidth() - radius - textSize / 2 - paddingRight / 2, radius + textSize / 3 + paddingTop / 2, paint);

        }
    }
}

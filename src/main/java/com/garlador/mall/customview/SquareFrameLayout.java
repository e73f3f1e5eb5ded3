/*
 * Keeps the layout square by giving it the same size constraint for height as for width; the three
 * constructors pass straight to FrameLayout.
 */
package com.garlador.mall.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout{

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height follows the width so the layout stays square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec goes in as the height spec too, so the children also see it; an exact
        // 300px width gives 300x300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

/*
 * Draws a hit cell as a filled dot, one third of the cell radius, inside a ring at 0.9 of the
 * radius. Both use ERROR_COLOR on error and HIT_COLOR otherwise.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultHitCellView implements IHitCellView {
    static final int HIT_COLOR = 0xFF2196F3;
    static final int ERROR_COLOR = 0xFFF44336;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, CellBean cellBean, boolean isError) {
        paint.setColor(isError ? ERROR_COLOR : HIT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 3f, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a tenth of the radius, so a 30 px radius gives a 3 px ring at radius 27.
        paint.setStrokeWidth(cellBean.radius / 10f);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius * 0.9f, paint);
    }
}

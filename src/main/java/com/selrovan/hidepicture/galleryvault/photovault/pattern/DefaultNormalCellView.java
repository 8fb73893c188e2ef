/*
 * Draws every cell not shown as hit as a gray dot whose radius is a quarter of the cell's radius.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DefaultNormalCellView implements INormalCellView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, CellBean cell) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cell.x, cell.y, cell.radius / 4f, paint);
    }
}

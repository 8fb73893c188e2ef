/*
 * Draws one stroked path with round caps and joins. It passes through the hit cells in the order
 * they were hit and then on to the current finger position.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class DefaultLockerLinkedLineView implements ILockerLinkedLineView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultLockerLinkedLineView() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas, List<Integer> idList, List<CellBean> cellBeanList, float moveX, float moveY, boolean isError) {
        // With no hit cell there is no start point, so nothing is drawn.
        if (idList.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < idList.size(); i++) {
            CellBean cell = cellBeanList.get(idList.get(i));
            if (i == 0) {
                path.moveTo(cell.x, cell.y);
            } else {
                path.lineTo(cell.x, cell.y);
            }
        }
        path.lineTo(moveX, moveY);
        paint.setColor(isError ? DefaultHitCellView.ERROR_COLOR : DefaultHitCellView.HIT_COLOR);
        // The width follows the first cell's radius, which PatternLockerView makes the same for
        // all nine cells. A radius of 40 gives a 5 px line.
        paint.setStrokeWidth(cellBeanList.get(0).radius / 8f);
        canvas.drawPath(path, paint);
    }
}

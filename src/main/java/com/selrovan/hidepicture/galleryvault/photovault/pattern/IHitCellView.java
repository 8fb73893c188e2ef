package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;

/**
 * the hit cell's view
 *
 */
public interface IHitCellView {

    /**
     * draw the cell's view
     *
     * @param canvas
     *            the canvas, please draw through this canvas
     * @param cellBean
     *            the cell to draw
     * @param isError
     *            whether the pattern is in the error state
     */
    void draw(Canvas canvas, CellBean cellBean, boolean isError);
}

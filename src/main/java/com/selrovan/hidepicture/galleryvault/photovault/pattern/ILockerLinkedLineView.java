package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;

import java.util.List;

/**
 * the view of the line that link the nine cells
 *
 */
public interface ILockerLinkedLineView {
    /**
     * Lines link the cells in idList order; isError selects the error look.
     */
    void draw(Canvas canvas, List<Integer> idList, List<CellBean> cellBeanList, float moveX, float moveY, boolean isError);
}

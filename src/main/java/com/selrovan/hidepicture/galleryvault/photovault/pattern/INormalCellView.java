package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.graphics.Canvas;

/**
 * the normal state view
 *
 */
public interface INormalCellView {
    /**
     * Unlike IHitCellView, a normal cell is drawn without an error flag.
     */
    void draw(Canvas canvas, CellBean cell);
}

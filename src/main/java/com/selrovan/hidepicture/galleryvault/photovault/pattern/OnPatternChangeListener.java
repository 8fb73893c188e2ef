/*
 * Callbacks from PatternLockerView as a pattern is cleared, started, extended and completed, each
 * passing the view itself.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import java.util.List;

public interface OnPatternChangeListener {
    void onClear(PatternLockerView view);

    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> idList);

    void onComplete(PatternLockerView view, List<Integer> pathList);
}

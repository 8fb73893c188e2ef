/*
 * Keeps a pattern-setting session's state between calls: tmpPwd holds the first drawing, and a
 * second, equal drawing is stored through Pref. After each validate call, getMessage(), isOk() and
 * isFinish() report the outcome, so callers read them only after validating. ContextUtils.init()
 * must run first, because every message and every Pref access goes through its context.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;

import java.util.List;

/**
 * Checks drawn patterns. Setting: at least MIN_SIZE cells, drawn twice the same way, then stored
 * in "gesture_pwd_key". Checking: compared with the stored pattern.
 */
public class PatternHelper {
    public static final int MIN_SIZE = 4;

    private String message;
    private String tmpPwd;
    private boolean isOk;
    private boolean isFinish;

    public void validateForSetting(List<Integer> hitIndexList) {
        isOk = false;
        isFinish = false;
        // A null or short list fails without touching tmpPwd, so a pending first drawing survives.
        // Three cells are too short; four are enough.
        if (hitIndexList == null || hitIndexList.size() < MIN_SIZE) {
            message = getString(R.string.lock_pattern_too_short);
            return;
        }
        // A pattern becomes its ids in order: cells 0, 4, 8, 5 give "0485". Each id is one digit,
        // so different orders never produce the same string.
        String pwd = convert2String(hitIndexList);
        if (tmpPwd == null) {
            // First drawing: remembered until it is confirmed.
            tmpPwd = pwd;
            message = getString(R.string.lock_pattern_draw_again);
            isOk = true;
        } else if (tmpPwd.equals(pwd)) {
            Pref.setStringValue(ContextUtils.getContext(), "gesture_pwd_key", pwd);
            message = getString(R.string.lock_pattern_saved);
            isOk = true;
            isFinish = true;
        } else {
            // A mismatch starts the setting over.
            tmpPwd = null;
            message = getString(R.string.lock_pattern_mismatch);
        }
    }

    public void validateForChecking(List<Integer> hitIndexList) {
        String saved = Pref.getStringValue(ContextUtils.getContext(), "gesture_pwd_key", "");
        // An empty stored value never matches, so no pattern passes before one has been set.
        isOk = hitIndexList != null && !saved.isEmpty() && saved.equals(convert2String(hitIndexList));
        isFinish = isOk;
        message = getString(isOk ? R.string.lock_pattern_right : R.string.lock_pattern_wrong);
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        return isOk;
    }

    public boolean isFinish() {
        return isFinish;
    }

    private String convert2String(List<Integer> hitIndexList) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : hitIndexList) {
            sb.append(id);
        }
        return sb.toString();
    }

    private String getString(int resId) {
        return ContextUtils.getContext().getString(resId);
    }
}

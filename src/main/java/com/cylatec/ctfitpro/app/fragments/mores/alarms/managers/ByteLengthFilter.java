package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter of edit text for UTF-8
 */

public class ByteLengthFilter implements InputFilter {

    /**
     * A limit of zero or less turns the filter off.
     */
    private int mByteLimitLength = 0;

    public ByteLengthFilter(int limit) {
        mByteLimitLength = limit;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        if (source == null || mByteLimitLength <= 0) {
            return source;
        }

        // Sizes are counted in the platform default charset's bytes, and the whole existing text
        // counts as used.
        byte[] newInput = source.toString().getBytes();
        byte[] oldText = dest == null ? null : dest.toString().getBytes();
        int oldTextLength = oldText == null ? 0 : oldText.length;

        if (newInput.length + oldTextLength > mByteLimitLength) {

            int freeSize = mByteLimitLength - oldTextLength;
            if (freeSize < 0) {
                return "";
            }

            // For example, with a limit of 10, 8 bytes already present and 4 new bytes, only the
            // whole characters that fit in the first 2 new bytes are kept.
            int keep = 0;
            while (keep < source.length()) {
                int next = keep + Character.charCount(Character.codePointAt(source, keep));
                if (source.subSequence(0, next).toString().getBytes().length > freeSize) {
                    break;
                }
                keep = next;
            }

            return source.subSequence(0, keep).toString();
        }

        return source;
    }

}

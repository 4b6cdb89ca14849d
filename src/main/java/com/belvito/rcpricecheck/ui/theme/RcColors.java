package com.belvito.rcpricecheck.ui.theme;

import androidx.compose.ui.graphics.Color;

import kotlin.ULong;

/**
 * The semantic success palette, used alongside the Material 3 color scheme. Each value
 * is a packed Compose color.
 */
public final class RcColors {
    /**
     * good and onGood are a pair, as are goodContainer and onGoodContainer; faint stands alone.
     */
    public final long good;
    public final long onGood;
    public final long goodContainer;
    public final long onGoodContainer;
    public final long faint;

    public RcColors(long good, long onGood, long goodContainer, long onGoodContainer, long faint) {
        this.good = good;
        this.onGood = onGood;
        this.goodContainer = goodContainer;
        this.onGoodContainer = onGoodContainer;
        this.faint = faint;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RcColors) {
                RcColors colors = (RcColors) o;
                long otherGood = colors.good;
                // Colors compare as their raw packed long values, field by field.
                if (ULong.equals_impl0(good, otherGood) && ULong.equals_impl0(onGood, colors.onGood)
                        && ULong.equals_impl0(goodContainer, colors.goodContainer)
                        && ULong.equals_impl0(onGoodContainer, colors.onGoodContainer)
                        && ULong.equals_impl0(faint, colors.faint)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields that equals compares, using the multiply-by-31 scheme.
        int result = Long.hashCode(good) * 31;
        result = (Long.hashCode(onGood) + result) * 31;
        result = (Long.hashCode(goodContainer) + result) * 31;
        result = (Long.hashCode(onGoodContainer) + result) * 31;
        return Long.hashCode(faint) + result;
    }

    @Override
    public final String toString() {
        // Prints each field as a Compose color rather than a raw long.
        String goodText = Color.toString_impl(good);
        String onGoodText = Color.toString_impl(onGood);
        String goodContainerText = Color.toString_impl(goodContainer);
        String onGoodContainerText = Color.toString_impl(onGoodContainer);
        String faintText = Color.toString_impl(faint);
        return "RcColors(good=" + goodText + ", onGood=" + onGoodText + ", goodContainer=" + goodContainerText
                + ", onGoodContainer=" + onGoodContainerText + ", faint=" + faintText + ")";
    }
}

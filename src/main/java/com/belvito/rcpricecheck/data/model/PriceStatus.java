/*
 * Five outcomes a price check can record, exposed through Kotlin's enum entries view.
 */
package com.belvito.rcpricecheck.data.model;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PriceStatus {
    DROP,
    SAME_PRICE,
    HIGHER,
    FETCH_ERROR,
    SKIPPED;

    /**
     * Built once from values() at class load, so getEntries returns the same list each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

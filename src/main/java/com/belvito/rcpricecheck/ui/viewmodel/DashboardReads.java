/*
 * Immutable snapshot holding cabin summaries, check-in statuses, and two parallel groups, rc and
 * celeb, each made of a show-linked-bookings flag and a set of linked booking ids. Equality,
 * hashing and text cover all six fields, so two snapshots built from equal contents compare equal
 * and hash alike.
 */
package com.belvito.rcpricecheck.ui.viewmodel;

import androidx.work.WorkUtils;

import java.util.LinkedHashMap;
import java.util.Set;

public final class DashboardReads {
    /**
     * This is a raw LinkedHashMap, so its key and value types are not checked. It keeps insertion
     * order, which toString shows, but Map.equals compares entries without regard to order.
     */
    public final LinkedHashMap cabinSummaries;

    public final boolean rcShowLinkedBookings;

    public final boolean celebShowLinkedBookings;

    /**
     * This is a raw Set compared with Set.equals, so element order never affects equality.
     */
    public final Set rcLinkedBookingIds;

    public final Set celebLinkedBookingIds;

    public final LinkedHashMap checkInStatuses;

    public DashboardReads(LinkedHashMap cabinSummaries, boolean rcShowLinkedBookings,
            boolean celebShowLinkedBookings, Set rcLinkedBookingIds,
            Set celebLinkedBookingIds, LinkedHashMap checkInStatuses) {
        this.cabinSummaries = cabinSummaries;
        this.rcShowLinkedBookings = rcShowLinkedBookings;
        this.celebShowLinkedBookings = celebShowLinkedBookings;
        this.rcLinkedBookingIds = rcLinkedBookingIds;
        this.celebLinkedBookingIds = celebLinkedBookingIds;
        this.checkInStatuses = checkInStatuses;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DashboardReads) {
                DashboardReads reads = (DashboardReads) o;
                // Flags compare with == and collections with equals. Every collection field must
                // be non-null, because equals and hashCode call methods on them.
                if (cabinSummaries.equals(reads.cabinSummaries) && rcShowLinkedBookings == reads.rcShowLinkedBookings
                        && celebShowLinkedBookings == reads.celebShowLinkedBookings
                        && rcLinkedBookingIds.equals(reads.rcLinkedBookingIds)
                        && celebLinkedBookingIds.equals(reads.celebLinkedBookingIds)
                        && checkInStatuses.equals(reads.checkInStatuses)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Multiplies the cabin summary hash by 31, then folds in rcShowLinkedBookings and
        // celebShowLinkedBookings in that order through WorkUtils.hashBoolean, passing 31 each
        // time.
        int m = WorkUtils.hashBoolean(WorkUtils.hashBoolean(cabinSummaries.hashCode()
                * 31, 31, rcShowLinkedBookings), 31, celebShowLinkedBookings);
        // The two id sets follow the same pattern: add the field hash, then multiply by 31.
        // checkInStatuses comes last and is added without a multiplier.
        int i = (rcLinkedBookingIds.hashCode() + m) * 31;
        int i1 = (celebLinkedBookingIds.hashCode() + i) * 31;
        return checkInStatuses.hashCode() + i1;
    }

    @Override
    public final String toString() {
        return "DashboardReads(cabinSummaries=" + cabinSummaries + ", rcShowLinkedBookings=" + rcShowLinkedBookings
                + ", celebShowLinkedBookings=" + celebShowLinkedBookings + ", rcLinkedBookingIds=" + rcLinkedBookingIds
                + ", celebLinkedBookingIds=" + celebLinkedBookingIds + ", checkInStatuses=" + checkInStatuses + ")";
    }
}

/*
 * Immutable value that holds a reservation id, a point count and a clearing flag. Equality,
 * hashing and text all use these three fields, so two questions with the same values compare
 * equal.
 */
package com.belvito.rcpricecheck.ui.viewmodel;

public final class ChartRestartQuestion {
    public final String reservationId;

    public final int points;

    public final boolean clearing;

    public ChartRestartQuestion(String reservationId, int points, boolean clearing) {
        this.reservationId = reservationId;
        this.points = points;
        this.clearing = clearing;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ChartRestartQuestion) {
                ChartRestartQuestion question = (ChartRestartQuestion) o;
                // reservationId must be non-null, because both equals and hashCode call methods on
                // it.
                if (reservationId.equals(question.reservationId) && points == question.points
                        && clearing == question.clearing) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (h*31 + points)*31 + flag hash; for example, h=2, points 5 and clearing true
        // give (62+5)*31 + 1231 = 3308.
        int i = reservationId.hashCode() * 31;
        int m = (Integer.hashCode(points) + i) * 31;
        return Boolean.hashCode(clearing) + m;
    }

    @Override
    public final String toString() {
        return "ChartRestartQuestion(reservationId=" + reservationId + ", points=" + points + ", clearing=" + clearing
                + ")";
    }
}

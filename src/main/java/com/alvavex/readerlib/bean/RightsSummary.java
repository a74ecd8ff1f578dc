/*
 * Holds a badge count, a count of valid rights, a hasNewRights flag and lastValidTime_0, as public
 * ints and a long.
 */
package com.alvavex.readerlib.bean;

public class RightsSummary {
    public int badgeCount;
    public long lastValidTime_0;
    public int validRightsCount;
    public int hasNewRights;

    @Override
    public String toString() {
        // Only badgeCount, lastValidTime_0 and validRightsCount appear in this text; hasNewRights
        // is not printed.
        return "RightsSummary{" +
                "badgeCount=" + badgeCount +
                ", lastValidTime_0=" + lastValidTime_0 +
                ", validRightsCount=" + validRightsCount +
                '}';
    }
}

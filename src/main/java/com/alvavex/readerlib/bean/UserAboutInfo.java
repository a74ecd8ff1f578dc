/*
 * Holds rights data for a user: the lastValidTime_0 and validRightsCount fields also found in
 * RightsSummary, plus one rights entry with rightsId, rightsName, startTime, endTime and status.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

public class UserAboutInfo implements Serializable{

    public long lastValidTime_0;
    public int validRightsCount;
    public long endTime;
    public long rightsId;
    public String rightsName;
    public long startTime;
    public int status;

    @Override
    public String toString() {
        // All seven fields are printed in declaration order, and only rightsName is quoted.
        return "UserAboutInfo{" +
                "lastValidTime_0=" + lastValidTime_0 +
                ", validRightsCount=" + validRightsCount +
                ", endTime=" + endTime +
                ", rightsId=" + rightsId +
                ", rightsName='" + rightsName + '\'' +
                ", startTime=" + startTime +
                ", status=" + status +
                '}';
    }
}

/*
 * Gson-mapped response carrying the unread badge count as an integer.
 */
package kr.ixtevio.zoneplayer2.data.dto;

import com.google.gson.annotations.SerializedName;

public class BadgeCount {

    @SerializedName("badgeCount")
    public int badgeCount;
}

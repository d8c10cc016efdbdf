/*
 * Gson-mapped update check result: the latest version and an update message, read from hyphenated
 * JSON keys.
 */
package kr.ixtevio.zoneplayer2.data.dto;

import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @SerializedName("last-version")
    public String lastVersion;

    @SerializedName("update-message")
    public String updateMessage;
}

/*
 * Gson-mapped response that holds only the server's result code string.
 */
package kr.ixtevio.zoneplayer2.data.dto;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("code")
    public String code;
}

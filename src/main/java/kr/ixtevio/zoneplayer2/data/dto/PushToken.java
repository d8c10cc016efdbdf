/*
 * Gson-mapped device registration record: device id, push token, OS, device name, application id
 * and an active flag, under the same snake_case JSON keys.
 */
package kr.ixtevio.zoneplayer2.data.dto;

import com.google.gson.annotations.SerializedName;

public class PushToken {

    @SerializedName("device_id")
    public String device_id;

    @SerializedName("push_token")
    public String push_token;

    @SerializedName("device_os")
    public String device_os;

    @SerializedName("device_name")
    public String device_name;

    @SerializedName("application_id")
    public String application_id;

    @SerializedName("active")
    public boolean active;
}

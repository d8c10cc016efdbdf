/*
 * Retrofit endpoint declarations relative to the client's base URL: an app version check and a
 * badge count lookup, both taking arbitrary query parameters, and a device registration that posts
 * a raw request body. Each method returns an unexecuted Call, which the caller must enqueue or
 * execute.
 */
package kr.ixtevio.zoneplayer2.data;

import java.util.Map;

import kr.ixtevio.zoneplayer2.data.dto.AppVersion;
import kr.ixtevio.zoneplayer2.data.dto.BadgeCount;
import kr.ixtevio.zoneplayer2.data.dto.PushToken;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface APIInterface {
    // 앱버전 체크
    @GET("api/coden/updatecheck.asp")
    Call<AppVersion> getAppVersion(@QueryMap Map<String, String> options);

    // Device info
    @POST("api/device/")
    Call<PushToken> postPushToken(@Body RequestBody body);

    // Badge Count
    @GET("api/push/getBadgeCount")
    Call<BadgeCount> getBadgeCount(@QueryMap Map<String, String> options);
}

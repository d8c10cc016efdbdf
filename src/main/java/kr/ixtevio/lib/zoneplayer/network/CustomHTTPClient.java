package kr.ixtevio.lib.zoneplayer.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit (Gson 변환) 을 만든다.
 */
public class CustomHTTPClient {
    /**
     * true 이면 baseUrl 을 경로 없는 주소처럼 받는다: 끝에 '/' 가 없으면 붙여서 Retrofit 의 상대 경로
     * ("api/...") 가 그 아래로 이어지게 한다. url_api 는 '/' 없이 적혀 있다 (url_api + "/api/device/").
     */
    public static boolean URL_LIKE = false;

    public static Retrofit getRetrofit(String baseUrl) {
        // Retrofit refuses a base URL that does not end in '/'. With URL_LIKE off, callers must
        // pass one that already ends in '/'.
        if (URL_LIKE && !baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

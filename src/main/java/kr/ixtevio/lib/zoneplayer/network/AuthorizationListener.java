package kr.ixtevio.lib.zoneplayer.network;

/**
 * 인증 요청의 응답 본문을 받는다 (요청이 실패하면 null).
 */
public interface AuthorizationListener {
    /**
     * Check for null before parsing, because null means the request failed.
     */
    void onAuthorization(String response);
}

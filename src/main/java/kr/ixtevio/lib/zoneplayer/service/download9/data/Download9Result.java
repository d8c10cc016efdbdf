/*
 * Outcome of a download step: an error code with a message, plus flags that mark a successful
 * result as a common or a crypto file.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.data;

import kr.ixtevio.lib.util.StringUtil;

public class Download9Result {
    public Download9Code errorCode;
    public String errorMsg;

    public boolean bCommonFile = false;
    public boolean bCryptoFile = false;

    public static Download9Result ok() {
        return new Download9Result(Download9Code.OK, "");
    }

    public static Download9Result error(Download9Code errorCode, String errorMsg) {
        return new Download9Result(errorCode, errorMsg);
    }

    /**
     * commonFile and cryptoFile both start from ok(), so errorCode is OK and only the one flag is
     * set.
     */
    public static Download9Result commonFile() {
        Download9Result result = ok();
        result.bCommonFile = true;
        return result;
    }

    public static Download9Result cryptoFile() {
        Download9Result result = ok();
        result.bCryptoFile = true;
        return result;
    }

    /**
     * A message that StringUtil.isNotBlank rejects is stored as an empty string.
     */
    public Download9Result(Download9Code errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = StringUtil.isNotBlank(errorMsg) ? errorMsg : "";
    }
}

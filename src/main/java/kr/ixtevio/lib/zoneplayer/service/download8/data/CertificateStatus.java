/*
 * Maps certificate outcomes to integer codes: progress states use 0 to 3 and failures start at
 * 1001.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public enum CertificateStatus {
    NONE(0),
    BEGIN(1),
    SUCCESS(2),
    SUCCESS_NEEDLESS_DRM(3),
    FAILED_INVALID_DEVICE(1001),
    FAILED_CUSTOMER_ERROR(1002),
    FAILED_ETC(1003),
    FAILED_MAKE_CERTIFICATE(1004),
    FAILED_SAVE_CERTIFICATE(1005);

    private int value;

    CertificateStatus(int value){
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Searches values() in order; an unknown code such as 7 falls back to NONE instead of
     * throwing.
     */
    public static CertificateStatus fromValue(int value){
        for(CertificateStatus status: CertificateStatus.values()){
            if(status.value==value)
                return status;
        }
        return NONE;
    }
}

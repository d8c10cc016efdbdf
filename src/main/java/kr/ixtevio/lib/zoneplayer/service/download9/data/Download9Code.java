/*
 * Result codes for the download flow, each tied to a fixed integer so they can be stored or passed
 * as plain numbers and mapped back with fromValue. The codes are grouped by hundreds according to
 * the stage that raises them, and the 900 range holds the codes labelled fatal.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.data;

public enum Download9Code {

    NONE(-1),
    OK(0),

    E_STOPED_WORKER(1),

    E_NETWORK_TIMEOUT(2),

    E_LIMIT_WORKER_SIZE(101),
    E_DISABLE_NETWORK(102),
    E_DISABLE_AIRPLANE(103),

    E_DISMATCH_STATUS(206),


    // Database
    E_DB_INSERT(301),
    E_DB_NOT_FOUND(302),
    E_DB_UPDATE_UUID(303),
    E_DB_UPDATE_STATUS(304),
    E_DB_UPDATE_CONTENTS(305),

    // Data Mapper
    E_DOWNLOAD_REQ_DATA_NONE(401),
    E_DATA_TO_ITEM(402),
    E_DATA_TO_JSON(403),

    // InputData Verifier
    E_NONE_BASE_DATA(501),
    E_NONE_SITE_ID(502),
    E_NONE_USER_ID(503),
    E_NONE_FILE_NAME(504),

    // Run Download9Request
    E_CERTIFICATE_NO_INPUT_DATA(601),
    E_CERTIFICATE_CUSTOMER_ERROR(602),
    E_CERTIFICATE_AUTH_DEVICE(603),
    E_CERTIFICATE(604),
    E_MAKE_CERTIFICATE(605),

    // DownloadTask
    E_CREATE_FILE_OBJECT(651),
    E_VIRTUAL_MEDIA_URL(652),
    E_NETWORK_CONNECTION(653),
    E_NETWORK_SETTING(654),
    E_NOT_FOUND_FILE_SIZE(655),
    E_DIFF_FILE_SIZE(656),


    // Fatal Error
    FATAL_SECURITY_EXCEPTION(901),
    FATAL_FAILED_MKDIR(902),
    FATAL_NO_SAVE_CERTIFICATION(903),
    FATAL_NOT_ENOUGH_SPACE(904),
    FATAL_NO_SAVE_FILE(905);

    private int value;
    private Download9Code(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * values() builds a new array on each call, so it is cached once here for the lookup loop
     * below.
     */
    private static Download9Code[] vals = values();
    /**
     * Linear scan over the cached array; any integer that matches no constant, such as 700, maps
     * to NONE rather than null.
     */
    public static Download9Code fromValue(int value) {
        for (Download9Code download9Code : vals) {
            if (download9Code.getValue() == value) return download9Code;
        }
        return NONE;
    }
}

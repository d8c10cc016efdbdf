/*
 * String-valued state names with a lookup that falls back to NONE for unknown text.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.data;

public enum Download9Method {
    NONE("NONE"),
    RUNNING("RUNNING"),
    PROGRESS("PROGRESS"),
    COMPLETE("COMPLETE"),
    FAILED("FAILED");

    private String value;

    Download9Method(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "running" maps to NONE; a null argument also gives
     * NONE because equals is called on each constant's value.
     */
    public static Download9Method fromValue(String value) {
        for (Download9Method download9Method : values()) {
            if (download9Method.getValue().equals(value)){
                return download9Method;
            }
        }
        return NONE;
    }
}

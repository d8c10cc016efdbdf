package kr.ixtevio.lib.zoneplayer.data;

/**
 * A decoder code as it was numbered in an older table version.
 */
public class DecoderVersionMatching {
    /**
     * Together with code, tells which number this decoder had in that table version.
     */
    public int version;
    public int code;
}

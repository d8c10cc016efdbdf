package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

/**
 * One decoder choice. listVersionMatching holds the codes that older table versions used for
 * this decoder, so a saved setting can be carried over to the new code.
 */
public class DecoderType {
    public int code;
    public String name;
    public String description;
    /**
     * Starts as an empty list, never null, so it can be iterated without a null check.
     */
    public ArrayList<DecoderVersionMatching> listVersionMatching = new ArrayList<DecoderVersionMatching>();
}

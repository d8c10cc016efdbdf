package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

/**
 * The decoder table read from mode_decoder.xml: the table version, the default decoder code and
 * the decoders in the order they are listed.
 */
public class DecoderMode {
    public int version;
    /**
     * A decoder code, as in DecoderType.code, not a position in listDecoderType.
     */
    public int defaultValue;
    public ArrayList<DecoderType> listDecoderType = new ArrayList<DecoderType>();
}

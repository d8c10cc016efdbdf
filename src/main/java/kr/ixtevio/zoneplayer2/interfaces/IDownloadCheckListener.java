/*
 * Single callback that hands an int type code to the implementer.
 */
package kr.ixtevio.zoneplayer2.interfaces;

public interface IDownloadCheckListener {
    void onCheck(int type);
}

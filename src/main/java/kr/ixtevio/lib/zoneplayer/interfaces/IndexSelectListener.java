package kr.ixtevio.lib.zoneplayer.interfaces;

import kr.ixtevio.lib.zoneplayer.data.IndexData;

/**
 * An index entry picked from the index list: its position and the entry.
 */
public interface IndexSelectListener {
    /**
     * position is the entry's row in the list it was picked from.
     */
    void onSelectIndex(int position, IndexData indexData);
}

package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

/**
 * The bookmarks of the playing file as stored, used by the bookmark web view to cap the count.
 * remove(Object) removes by identity, since BookmarkData does not override equals.
 */
public class BookmarkSimpleList extends ArrayList<BookmarkData> {
}

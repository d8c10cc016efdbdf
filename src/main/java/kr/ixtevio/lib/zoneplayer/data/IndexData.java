/*
 * Its redeclared startTime and title hide BookmarkData's; the inherited compareTo reads the
 * parent's fields.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class IndexData extends BookmarkData {
    public String url;      // 콘텐츠 URL
    public String startTime;
    public String endTime;
    public String title;
}

package kr.ixtevio.lib.zoneplayer.data;

/**
 * The flag marks whether the entry is registered ("0") or marked for deletion ("1"). Sorting a
 * list of these orders them by start time.
 */
public class BookmarkData implements Comparable<BookmarkData> {    // <- List sort 할때 comparable 필요 함
    public String title;
    public String startTime;
    public int index;
    public String flag = "0";   // 0(등록건), 1:(삭제할 건)

    // startTime 기준 오름차순
    public int compareTo(BookmarkData another) {
        // startTime must be a numeric string. A null or non-numeric value throws
        // NumberFormatException during the sort.
        int startTime2 = Integer.parseInt(another.startTime);
        int startTime1 = Integer.parseInt(this.startTime);

        if (startTime2 < startTime1) {
            return 1;
        } else if (startTime2 > startTime1) {
            return -1;
        }
        return 0;
    }
}

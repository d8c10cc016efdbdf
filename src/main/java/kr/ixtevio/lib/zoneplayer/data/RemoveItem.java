package kr.ixtevio.lib.zoneplayer.data;

/**
 * Names a downloaded lecture to look up before removing it. getFileInfo narrows the match by the
 * fields that are set: with extInfo it matches site, course, lecture and ext_info; with a course
 * it matches site, course and lecture; otherwise site and lecture.
 */
public class RemoveItem {
    public String siteID;
    public String courseID;
    public String lectureID;
    /**
     * Leave null to match without ext_info. Then courseID decides the narrower match.
     */
    public String extInfo;
}

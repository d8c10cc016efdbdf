/*
 * A mutable course record with public fields and no logic; because it is Serializable, it can be
 * written to streams or placed whole in Intent extras.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.io.Serializable;

public class CourseInfoData implements Serializable {
    /**
     * Fixed at 1, so changing it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
    public String siteID;
    public String userID;
    public String courseID;
    public String courseURL;
    public boolean noLecture;
    public String endTime;

    public int onStudy;
    public boolean isCert;
    public int courseSeq;
    public String remainTime;
    public int intRemainTime;

    public int courseImageResID = -1;
    public String courseName;
    public String courseImagePath;
    public String teacherName;
    public String subject;
    public String subjectColor;
    public String courseInfoUrl;
    public int downloadID;
    public int lectureCount;
    public String jsonColumn;
    public String extInfo;
}

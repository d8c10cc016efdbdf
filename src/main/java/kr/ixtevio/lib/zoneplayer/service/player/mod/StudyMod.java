/*
 * Holds a cap on playback position and a study-time counter; the cap only grows between
 * initVariable calls, and SeekMod clamps seeks to it while it is enabled.
 */
package kr.ixtevio.lib.zoneplayer.service.player.mod;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

public class StudyMod extends CompatMod {

    public StudyMod(DogPlayer player) {
        super(player);
    }

    // variables.

    private boolean _isUseMaxTime;
    private long mMaxTime;
    private long mStudyTime;

    /**
     * Only the cap is reset; the enable flag and the study time keep their values.
     */
    public synchronized void initVariable() {
        mMaxTime = 0;
    }

    private synchronized void setIsUseMaxTime(boolean value) {
        _isUseMaxTime = value;
    }

    public synchronized boolean isUseMaxTime() {
        return _isUseMaxTime;
    }

    /**
     * Only raises the cap, so a lower or repeated value is ignored; initVariable is the only way
     * to lower it.
     */
    public synchronized void setMaxTime2(long startTime) {
        if (mMaxTime < startTime) {
            mMaxTime = startTime;
        }
    }

    public synchronized long getMaxTime() {
        return mMaxTime;
    }

    // functions.

    public synchronized void enableMaxTime(String seconds) {
        setIsUseMaxTime(true);

        try {
            long maxTime = Long.parseLong(seconds);
            setMaxTime2(maxTime * 1000);
        } catch (NumberFormatException e) {
            setMaxTime2(0);
        }
    }

    public synchronized void disableMaxTime() {
        setIsUseMaxTime(false);
    }

    public synchronized void setStudyTime(String seconds) {
        // Blank or unparsable input resets the count to 0 rather than keeping the old value.
        if (StringUtil.isNotBlank(seconds) == true) {
            try {
                mStudyTime = Long.parseLong(seconds);
            } catch (NumberFormatException e) {
                mStudyTime = 0;
            }
        } else {
            mStudyTime = 0;
        }
    }

    public synchronized void setStudyTime(long seconds) {
        mStudyTime = seconds;
    }

    public synchronized long getStudyTime() {
        return mStudyTime;
    }

    public synchronized void addStudyTime() {
        // Adds one per call with no upper bound.
        mStudyTime += 1;
    }
}

/*
 * Loads a SAMI (.smi) subtitle file into a time-ordered list of SmiData entries, then answers
 * playback time events from a MediaTimeProvider by handing back, through onData, the entry that
 * matches the corrected time. Both file-reading initialize overloads end by calling onPrepared on
 * the provider, so setTimeProvider must be called first. Time events go through TrackHandler:
 * onTimedEvent queues at most one delayed lookup, while onSeek queues an immediate one.
 * getSyncIndex remembers the index it last returned, so the same line is not delivered twice in a
 * row.
 */
package kr.ixtevio.lib.zoneplayer.subtitles;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class SmiTrack implements MediaTimeProvider.OnMediaTimeListener
{
    private MediaTimeProvider mTimeProvider;
    /**
     * Entries are kept in file order; the binary search in getSyncIndex relies on their times
     * rising from one entry to the next.
     */
    private ArrayList<SmiData> listSmi;

    // 기본 설정 싱크
    public final static long SYNC_CORRECTION = 500L;

    // Index of the line most recently shown.
    private int mLastSmiIndex;
    /**
     * User offset added to every lookup time; a larger value matches later entries, so lines show
     * earlier in playback.
     */
    private int mCorrection;
    /**
     * True while a MSG_TIME message is queued; onTimedEvent drops events while it is set.
     */
    private boolean mReservedSyncData;
    private boolean mUseSmi;

    private final static int MSG_TIME = 1001;
    private final static int MSG_SEEK = 1002;
    private final static String KEY_SYNC_TIME = "time";

    private TrackHandler handler;

    public SmiTrack()
    {
        listSmi = new ArrayList<>();
        handler = new TrackHandler(this);
    }

    @Override
    public void initialize(ArrayList<SubtitlesData> subtitles)
    {
    }

    /**
     * Ignores a repeat of the current provider; otherwise it stops notifications to the old one
     * and registers this listener with the new one, passing the content id, start time and user
     * code through unchanged.
     */
    public void setTimeProvider(MediaTimeProvider timeProvider, String contentId, String startTime, String userCd)
    {
        if (mTimeProvider == timeProvider) {
            return;
        }
        if (mTimeProvider != null) {
            mTimeProvider.cancelNotifications(this);
        }
        mTimeProvider = timeProvider;
        if (mTimeProvider != null) {
            mTimeProvider.scheduleUpdate(this, contentId, startTime, userCd);
        }
    }

    /**
     * Binary search on the shifted time (time + SYNC_CORRECTION + mCorrection): entry m matches
     * when its time is at most the shifted time and the next entry's time is above it. A match
     * equal to mLastSmiIndex gives -1; any other match is stored and returned. Example with times
     * 1000, 5000, 9000 and no correction: time 4600 shifts to 5100, the first probe m = 1 matches
     * since 5000 <= 5100 < 9000, and 1 is returned unless it was the last one shown.
     */
    private int getSyncIndex(final long currentTimeUs)
    {
        // 기본 설정 싱크
        // 싱크정보 지연 보완
        long syncCurrentTimeUs = currentTimeUs + SYNC_CORRECTION + mCorrection;

        int s = 0, e = listSmi.size();
        while (s <= e) {
            int m = (s + e) / 2;
            if (m < listSmi.size() - 1) {
                if (listSmi.get(m).getTime() <= syncCurrentTimeUs && syncCurrentTimeUs < listSmi.get(m + 1).getTime()) {
                    return mLastSmiIndex == m ? -1 : (mLastSmiIndex = m);
                } else if (listSmi.get(0).getTime() < 1000L && syncCurrentTimeUs < 1000L) {
                    return 0;
                } else if (syncCurrentTimeUs >= listSmi.get(m + 1).getTime()) {
                    s = m + 1;
                } else {
                    e = m - 1;
                }
            } else {
                // Taken when m reaches the last index or beyond, which happens after the search
                // has moved right past the other boundaries, or on the first probe when the list
                // holds one entry.
                return mLastSmiIndex == m ? -1 : (mLastSmiIndex = m);
            }
        }
        // No range matched: a shifted time less than 3000 below the first entry's time still
        // selects entry 0, e.g. first entry 10000 and shifted time 7500 gives 7500 > 7000, so 0.
        if (syncCurrentTimeUs > listSmi.get(0).getTime() - 3000L) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * An index of -1, meaning no match or the line already shown, becomes null, which the handler
     * skips.
     */
    private SmiData getSyncData(final long currentTimeUs)
    {
        int index = getSyncIndex(currentTimeUs);
        if (index > -1) {
            return listSmi.get(index);
        } else {
            return null;
        }
    }

    /**
     * Derives the subtitle path from the media path, picks a text encoding and parses the file
     * into listSmi. Any failure to open or parse returns early without calling onPrepared.
     */
    @Override
    public void initialize(String path, String encodeType)
    {
        String mPath = null;

        String subPath = null;

        try
        {
            if (path == null) return;

            if (path.startsWith("file://")) path = path.substring(7, path.length());

            mPath = URLDecoder.decode(path, "UTF-8");

            // Looks for a .smi file beside the media, for example /a/movie.mp4 gives /a/movie.smi.
            // A path with no dot has no subtitle path and leaves subPath null.
            if (mPath != null && mPath.lastIndexOf(".") > -1) subPath = mPath.substring(0, mPath.lastIndexOf(".")) + ".smi";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        File mSubtitle = null;

        if (subPath != null) mSubtitle = new File(subPath);

        if (mSubtitle != null && mSubtitle.isFile() && mSubtitle.canRead())
        {
            mUseSmi = true;
        } else
        {
            mUseSmi = false;
            return;
        }

        BufferedReader mBufferedReader;
        String mLine = null, mData = null;
        // Encoding order: the caller's encodeType, else the one Lib.getFileEncoding reports, else
        // EUC-KR.
        String mExtEnc = "EUC-KR";
        long mTime = -1L;
        boolean mStarted = false;

        try
        {
            if (StringUtil.isNotBlank(encodeType))
            {
                mExtEnc = encodeType;
            } else
            {
                String mFileEnc = Lib.getFileEncoding(mSubtitle);

                if (StringUtil.isNotBlank(mFileEnc)) mExtEnc = mFileEnc;
            }

            mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(mSubtitle.toString())), mExtEnc));
        } catch (UnsupportedEncodingException e)
        {
            // An encoding name the platform does not support falls back to EUC-KR.
            try
            {
                mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(mSubtitle.toString())), "EUC-KR"));
            } catch (FileNotFoundException | UnsupportedEncodingException e1)
            {
                return;
            }
        } catch (FileNotFoundException e)
        {
            return;
        }

        try
        {
            while ((mLine = mBufferedReader.readLine()) != null)
            {
                // A line containing <SYNC starts a new entry, so the one collected so far is
                // stored first. The time is the text between the first "=" and the first ">", and
                // the text after the second ">" begins the entry, e.g. <SYNC Start=1000><P
                // Class=KRCC>Hi gives time 1000 and text Hi.
                if (mLine.contains("<SYNC"))
                {
                    if (mTime != -1L) listSmi.add(new SmiData(mTime, mData));

                    // A value that is not a plain integer, such as a quoted one, throws
                    // NumberFormatException and ends the whole parse at the catch below.
                    mTime = Integer.parseInt(mLine.substring(mLine.indexOf("=") + 1, mLine.indexOf(">")));

                    mData = mLine.substring(mLine.indexOf(">") + 1, mLine.length());
                    mData = mData.substring(mData.indexOf(">") + 1, mData.length());

                    mStarted = true;
                } else if (!mLine.contains("</BODY>"))
                {
                    // Continuation lines are joined with no separator; lines before the first SYNC
                    // are skipped.
                    if (mStarted) mData += mLine;
                } else
                {
                    // Add the last line before the end of the body.
                    if (mTime != -1L) listSmi.add(new SmiData(mTime, mData));

                    break;
                }
            }

            mBufferedReader.close();
        } catch (NumberFormatException | IOException e)
        {
            return;
        }

        mTimeProvider.onPrepared(0);
    }

    /**
     * Same parsing as the path-based overload, but reads subPath as given, defaults to UTF-8
     * instead of EUC-KR, and uses packageName only as a null check.
     */
    @Override
    public void initialize(String packageName, String subPath, String encodeType)
    {
        if (packageName == null) return;

        File mSubtitle = new File(subPath);

        if (mSubtitle != null && mSubtitle.isFile() && mSubtitle.canRead())
        {
            mUseSmi = true;
        } else
        {
            mUseSmi = false;
            return;
        }

        BufferedReader mBufferedReader;
        String mLine = null, mData = null;
        String mExtEnc = "UTF-8";
        long mTime = -1L;
        boolean mStarted = false;

        try
        {
            if (StringUtil.isNotBlank(encodeType))
            {
                mExtEnc = encodeType;
            } else
            {
                String mFileEnc = Lib.getFileEncoding(mSubtitle);

                if (StringUtil.isNotBlank(mFileEnc)) mExtEnc = mFileEnc;
            }

            mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(mSubtitle.toString())), mExtEnc));
        } catch (UnsupportedEncodingException e)
        {
            try
            {
                mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(mSubtitle.toString())), "UTF-8"));
            } catch (FileNotFoundException | UnsupportedEncodingException e1)
            {
                return;
            }
        } catch (FileNotFoundException e)
        {
            return;
        }

        try
        {
            while ((mLine = mBufferedReader.readLine()) != null)
            {
                if (mLine.contains("<SYNC"))
                {
                    if (mTime != -1L) listSmi.add(new SmiData(mTime, mData));

                    mTime = Integer.parseInt(mLine.substring(mLine.indexOf("=") + 1, mLine.indexOf(">")));

                    mData = mLine.substring(mLine.indexOf(">") + 1, mLine.length());
                    mData = mData.substring(mData.indexOf(">") + 1, mData.length());

                    mStarted = true;
                } else if (!mLine.contains("</BODY>"))
                {
                    if (mStarted) mData += mLine;
                } else
                {
                    // Add the last line before the end of the body.
                    if (mTime != -1L) listSmi.add(new SmiData(mTime, mData));

                    break;
                }
            }

            mBufferedReader.close();
        } catch (NumberFormatException | IOException e)
        {
            return;
        }

        mTimeProvider.onPrepared(0);
    }

    /**
     * Replaces the offset added to lookup times in getSyncIndex; the three methods below adjust it
     * relatively or set it to zero.
     */
    public void setCorrection(int correction)
    {
        this.mCorrection = correction;
    }

    public void addCorrection(int correction)
    {
        this.mCorrection += correction;
    }

    public void subCorrection(int correction)
    {
        this.mCorrection -= correction;
    }

    public void resetCorrection()
    {
        this.mCorrection = 0;
    }

    public boolean isUseSmi()
    {
        return this.mUseSmi;
    }

    @Override
    public void onTimedEvent(final long currentTimeUs)
    {
        // Throttles updates. At most one MSG_TIME is queued at a time, and it carries the time of
        // the first event in that window. The flag is cleared when the handler runs, or by onStop
        // when it removes the message.
        if (!mReservedSyncData)
        {
            // remove previously queued events
            handler.removeMessages(MSG_TIME);

            Message msg = handler.obtainMessage(MSG_TIME);
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_SYNC_TIME, currentTimeUs);
            msg.setData(bundle);

            // send 500 ms from now; further events are ignored until it is handled
            handler.sendMessageDelayed(msg, 500);
            mReservedSyncData = true;
        }
    }

    @Override
    public void onTimedEvent(int trackIndex, long currentTimeUs)
    {

    }

    /**
     * Seeks are not throttled: only an older pending MSG_SEEK is dropped and the lookup is queued
     * at once; a pending MSG_TIME and mReservedSyncData are left unchanged.
     */
    @Override
    public void onSeek(final long currentTimeUs)
    {
        handler.removeMessages(MSG_SEEK);
        Message msg = handler.obtainMessage(MSG_SEEK);
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_SYNC_TIME, currentTimeUs);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onStop()
    {
        if (handler != null)
        {
            // remove previously queued events
            handler.removeMessages(MSG_TIME);
            handler.removeMessages(MSG_SEEK);
        }
        mReservedSyncData = false;

        // Later handler messages do nothing without a provider.
        if (mTimeProvider != null) mTimeProvider = null;
    }

    /**
     * Delivers queued lookups to the SmiTrack given at construction, obtained through getOwner().
     */
    private static class TrackHandler extends WeakHandler<SmiTrack>
    {
        public TrackHandler(SmiTrack auth)
        {
            super(auth);
        }

        @Override
        public void handleMessage(Message msg)
        {
            SmiTrack auth = getOwner();

            switch (msg.what)
            {
                case MSG_TIME:
                    if (auth.mTimeProvider != null)
                    {
                        Bundle bundle = msg.getData();
                        long time = bundle.getLong(KEY_SYNC_TIME, 0L);

                        SmiData data = auth.getSyncData(time);

                        if (data != null) auth.mTimeProvider.onData(data);
                    }

                    // Cleared even when no provider is set, so the next onTimedEvent can queue
                    // again.
                    auth.mReservedSyncData = false;
                    break;

                case MSG_SEEK:
                    if (auth.mTimeProvider != null)
                    {
                        Bundle bundle = msg.getData();
                        long time = bundle.getLong(KEY_SYNC_TIME, 0L);

                        SmiData data = auth.getSyncData(time);

                        if (data != null) auth.mTimeProvider.onData(data);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

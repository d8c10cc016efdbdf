/*
 * Loads subtitle files into parsed subtitle lists and answers time, seek and language-change
 * events from a MediaTimeProvider by sending the matching cue back through its onData. initialize
 * parses each VTT or SMI entry in order and reports readiness through onPrepared. onTimedEvent,
 * onSeek and the refresh methods only post messages to a handler. The handler's handleMessage
 * finds the cue in the selected list with a binary search, or reuses last_cue_index, and delivers
 * it. The posting methods and the handler share last_cue_index, reserved_sync,
 * current_subtitles_index and added_correction, and nothing is delivered until setTimeProvider has
 * attached a provider.
 */
package kr.ixtevio.lib.zoneplayer.subtitles2.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.subtitles2.base.BaseSubtitlesObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.sami.SamiObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.sami.SamiParser;
import kr.ixtevio.lib.zoneplayer.subtitles2.vtt.VttObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.vtt.VttParser;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

/**
 * Loads VTT and SAMI subtitle files and delivers the cue matching the
 * current media time to the attached MediaTimeProvider.
 **/
public class MediaTimeTrack implements MediaTimeProvider.OnMediaTimeListener {
    /**
     * Bundle key under which the media time travels in MSG_TIME and MSG_SEEK messages.
     */
    private final static String KEY_SYNC_TIME = "time";
    private final static int MSG_TIME = 1001;
    private final static int MSG_SEEK = 1002;
    private final static int MSG_CHANGE_LANG = 1003;
    /**
     * Static, so every MediaTimeTrack instance shares one value. It is written only when
     * findSyncIndex matches a cue other than the last one, and read by refreshSubtitlesReserved.
     */
    private static int RESERVED_LAST_CUE_INDEX = 0;
    private MediaTimeProvider media_time_provider;
    private ArrayList<BaseSubtitlesObject> subtitle_list;
    private ArrayList<String> subtitle_title_list;
    /**
     * Index of the cue last delivered; -1 means none, so the next match is always reported.
     */
    private int last_cue_index = -1;
    /**
     * User offset in milliseconds, added to every lookup time along with SYNC_CORRECTION.
     */
    private int added_correction;
    /**
     * Used both as the delay of a MSG_TIME message and as the forward offset added to its lookup
     * time. An event at 10000 ms with a correction of 200 is looked up at 10700 ms, 500 ms later.
     */
    private final static long SYNC_CORRECTION = 500;
    /**
     * True while a time or language-change message is pending; onTimedEvent ignores events while
     * it is set, so at most one delayed time lookup is queued.
     */
    private boolean reserved_sync;
    private int current_subtitles_index;
    private TrackHandler handler = new TrackHandler(this);

    /**
     * Handles the three message kinds for its owning track, doing all cue lookups and onData calls
     * inside handleMessage.
     */
    private static class TrackHandler extends WeakHandler<MediaTimeTrack> {
        TrackHandler(MediaTimeTrack subtitle) {
            super(subtitle);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaTimeTrack zoneSubtitle = getOwner();
            switch (msg.what) {
                case MSG_TIME:
                    if (zoneSubtitle.media_time_provider != null) {
                        // arg1 carries the subtitle list index and the bundle carries the time. A
                        // null cue means no match, or the same cue as last time, so nothing is
                        // sent.
                        SubtitlesCue cue = zoneSubtitle.findSyncCue(msg.arg1, msg.getData().getLong(KEY_SYNC_TIME));
                        if (cue != null) {
                            zoneSubtitle.media_time_provider.onData(cue);
                        }
                    }
                    // Clearing the flag lets the next onTimedEvent schedule a lookup again.
                    zoneSubtitle.reserved_sync = false;
                    break;
                case MSG_SEEK:
                    if (zoneSubtitle.media_time_provider != null) {
                        SubtitlesCue cue = zoneSubtitle.findSyncCue(msg.arg1, msg.getData().getLong(KEY_SYNC_TIME));
                        if (cue != null) {
                            zoneSubtitle.media_time_provider.onData(cue);
                        }
                    }
                    // A seek leaves reserved_sync alone, so a pending time lookup still blocks new
                    // time events.
                    break;
                case MSG_CHANGE_LANG:
                    // Re-sends the cue at last_cue_index from the newly selected list without
                    // waiting for a time event. The bounds checks skip delivery when, for example,
                    // last_cue_index is 40 and the new list has 30 cues.
                    if (zoneSubtitle.media_time_provider != null
                            && zoneSubtitle.current_subtitles_index >= 0
                            && zoneSubtitle.current_subtitles_index < zoneSubtitle.subtitle_list.size()
                            && zoneSubtitle.last_cue_index >= 0
                            && zoneSubtitle.last_cue_index < zoneSubtitle.subtitle_list.get(zoneSubtitle.current_subtitles_index).getCues().size()) {
                        SubtitlesCue cue = zoneSubtitle.subtitle_list.get(zoneSubtitle.current_subtitles_index).getCues().get(zoneSubtitle.last_cue_index);
                        if (cue != null) {
                            zoneSubtitle.media_time_provider.onData(cue);
                        }
                    }
                    zoneSubtitle.reserved_sync = false;
                    break;
                default:
                    break;
            }
        }
    }

    public MediaTimeTrack() {
        subtitle_title_list = new ArrayList<String>();
        subtitle_list = new ArrayList<BaseSubtitlesObject>();
    }

    /**
     * Attach a MediaTimeProvider to this track, detaching the previous one.
     */
    public void setTimeProvider(MediaTimeProvider provider, ArrayList<SubtitlesData> subtitles_data_array) {
        // Forgetting the last cue makes the first match after attaching count as new, even at the
        // same index.
        last_cue_index = -1;
        if (media_time_provider != null) {
            // Stops the previous provider from sending events to this listener.
            media_time_provider.cancelNotifications(this);
        }
        media_time_provider = provider;
        if (media_time_provider != null) {
            provider.scheduleUpdate(this, subtitles_data_array);
        }
    }


    private SubtitlesCue findSyncCue(int subtitles_index, long time_ms) {
        if (subtitle_list != null && !subtitle_list.isEmpty() && subtitles_index >= 0 && subtitles_index < subtitle_list.size()) {
            // The searched time includes both offsets; findSyncIndex returns -1 for no match or a
            // repeat, which this method turns into null.
            int index = findSyncIndex(subtitles_index, time_ms + added_correction + SYNC_CORRECTION);
            if (index >= 0 && index < subtitle_list.get(subtitles_index).getCues().size()) {
                return subtitle_list.get(subtitles_index).getCues().get(index);
            }
        }
        return null;
    }

    /**
     * Binary search for the cue shown at start_time_ms.
     *
     * @param start_time_ms is the time we are trying to match with a cue
     * @return the cue index, or -1 if none was found or it is the cue already shown.
     */
    private int findSyncIndex(int subtitles_index, long start_time_ms) {
        int low = 0;
        // high starts one past the last index, so mid can equal size() and is handled by the final
        // else.
        int high = subtitle_list.get(subtitles_index).size();

        while (low <= high) {
            int mid = (low + high) / 2;
            // With 10 cues, high starts at 10, so mid can be 9 or 10 here; the last cue is matched
            // by its own times below.
            if (mid < subtitle_list.get(subtitles_index).size() - 1) {

                if (subtitle_list.get(subtitles_index).getCues().get(mid).getStartTime().getFull_time() <= start_time_ms && subtitle_list.get(subtitles_index).getCues().get(mid).getEndTime().getFull_time() > start_time_ms) {
                    // Returning -1 for the cue already delivered keeps onData from receiving the
                    // same cue again.
                    if (last_cue_index == mid) {
                        return -1;
                    }
                    last_cue_index = mid;
                    // Also stored in the static field so refreshSubtitlesReserved can restore it.
                    RESERVED_LAST_CUE_INDEX = mid;
                    return mid;
                }
                // Moves right when the time has reached the next cue's start. A time that falls
                // in a gap between two cues therefore moves the search left.
                if (start_time_ms >= subtitle_list.get(subtitles_index).getCues().get(mid + 1).getStartTime().getFull_time()) {
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            } else if (mid < subtitle_list.get(subtitles_index).size() && subtitle_list.get(subtitles_index).getCues().get(mid).getStartTime().getFull_time() <= start_time_ms && subtitle_list.get(subtitles_index).getCues().get(mid).getEndTime().getFull_time() > start_time_ms) {
                if (last_cue_index == mid) {
                    return -1;
                }
                last_cue_index = mid;
                return mid;
            } else {
                // Times past the end of the last cue keep moving left until the loop ends with -1.
                high = mid - 1;
            }
        }
        return -1;
    }

    /**
     * 자막을 초기화 시킨다.
     */
    private VttObject initializeVtt(String fileName, String charSet) {
        // A blank charset falls back to UTF-8.
        if (StringUtil.isBlank(charSet)) {
            charSet = "UTF-8";
        }

        VttObject texts = null;
        try {
            FileInputStream is = new FileInputStream(fileName);
            // Missing files, parse errors and read errors are printed and leave the result null.
            texts = new VttParser(charSet).parse(is);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (SubtitlesParsingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return texts;
    }

    /**
     * Parses a SAMI file like initializeVtt, but closes the stream in finally; any failure returns
     * null.
     */
    private SamiObject initializeSami(String fileName, String charSet) {
        if (StringUtil.isBlank(charSet)) {
            charSet = "UTF-8";
        }

        SamiObject texts = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
            texts = new SamiParser(charSet).parse(is);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (SubtitlesParsingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    // A failure while closing is ignored, and the parsed result is still returned.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return texts;
    }

    /**
     * Parse the given VTT and SAMI subtitle files and notify the provider.
     *
     * @param ctx is the current context
     * @param subtitles_data_array the subtitle files to load
     */
    @Override
    public void initialize(Context ctx, ArrayList<SubtitlesData> subtitles_data_array) {
        // Both lists are cleared and then grow together, so the title at index i names the
        // subtitle list at index i.
        if (subtitle_list != null) {
            subtitle_list.clear();
        }
        if (subtitle_title_list != null) {
            subtitle_title_list.clear();
        }
        for (SubtitlesData subtitlesData : subtitles_data_array) {
            // Only the vtt and smi extensions, in any letter case, are loaded; entries with other
            // or blank extensions are skipped and send no notification.
            String extension = StringUtil.getExtension(subtitlesData.subtitlesPath);
            if (StringUtil.isNotBlank(extension)) {
                if (StringUtil.equals(extension.toLowerCase(), "vtt")) {
                    VttObject current_subtitles_object = initializeVtt(subtitlesData.subtitlesPath, subtitlesData.subtitlesCharSet);
                    if (current_subtitles_object != null) {
                        // An empty VTT list is not added, but notifyPrepared still runs for that
                        // entry, unlike a failed SAMI file.
                        if (current_subtitles_object.size() > 0) {
                            subtitle_list.add(current_subtitles_object);
                            if (StringUtil.isNotBlank(subtitlesData.subtitlesTitle)) {
                                subtitle_title_list.add(subtitlesData.subtitlesTitle);
                            } else {
                                // Entries without a title get a fallback title from a string
                                // resource.
                                subtitle_title_list.add(ctx.getString(R.string.lang_kr));
                            }
                        }
                    }
                    // onPrepared is sent once per VTT or SAMI entry it handles, so a provider may
                    // receive it several times in one call, each time with the titles collected so
                    // far.
                    notifyPrepared();
                } else if (StringUtil.equals(extension.toLowerCase(), "smi")) {
                    SamiObject current_subtitles_object = initializeSami(subtitlesData.subtitlesPath, subtitlesData.subtitlesCharSet);
                    if (current_subtitles_object != null) {
                        subtitle_list.add(current_subtitles_object);
                        if (StringUtil.isNotBlank(subtitlesData.subtitlesTitle)) {
                            subtitle_title_list.add(subtitlesData.subtitlesTitle);
                        } else {
                            subtitle_title_list.add(ctx.getString(R.string.lang_kr));
                        }
                    } else {
                        // A SAMI file that fails to parse is skipped. Later files are still
                        // loaded, and no onPrepared is sent for this entry.
                        continue;
                    }
                    notifyPrepared();
                }
            }
        }
    }

    /**
     * Reports index 0 with the title list when at least one list is loaded; otherwise -1 and null.
     */
    private void notifyPrepared() {
        if (media_time_provider != null) {
            if (subtitle_list != null) {
                if (subtitle_list.size() > 0) {
                    media_time_provider.onPrepared(0, subtitle_title_list);
                } else {
                    media_time_provider.onPrepared(-1, null);
                }
            } else {
                media_time_provider.onPrepared(-1, null);
            }
        }
    }

    /**
     * Corrections are in milliseconds and shift the lookup time; setCorrection(1000) then
     * subCorrection(300) leaves 700.
     */
    public void setCorrection(int correction) {
        added_correction = correction;
    }

    public void addCorrection(int correction) {
        added_correction += correction;
    }

    public void subCorrection(int correction) {
        added_correction -= correction;
    }

    public void resetCorrection() {
        added_correction = 0;
    }

    /**
     * 언어가 바뀌어 자막을 새로 고침하는 경우
     */
    public void refreshSubtitles(int subtitles_index) {
        // Removing the earlier message keeps only one language-change message pending. Setting
        // reserved_sync blocks time events until the handler has re-sent the cue.
        current_subtitles_index = subtitles_index;
        handler.removeMessages(MSG_CHANGE_LANG);
        handler.sendEmptyMessage(MSG_CHANGE_LANG);
        reserved_sync = true;
    }

    public void refreshSubtitlesReserved(int subtitles_index) {
        current_subtitles_index = subtitles_index;
        // Restores the cue index that the static field last stored, from whichever instance stored
        // it.
        last_cue_index = RESERVED_LAST_CUE_INDEX;
        handler.removeMessages(MSG_CHANGE_LANG);
        handler.sendEmptyMessage(MSG_CHANGE_LANG);
        reserved_sync = true;
    }

    /**
     * Schedules a delayed lookup of the cue for the supplied time, unless one is already pending.
     */
    @Override
    public void onTimedEvent(int subtitles_index, long start_time_ms) {
        // The index is stored even when the event is ignored, so a later onSeek uses the newest
        // selection.
        current_subtitles_index = subtitles_index;
        if (!reserved_sync) {
            handler.removeMessages(MSG_TIME);
            Message update = handler.obtainMessage(MSG_TIME);
            update.arg1 = subtitles_index;
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_SYNC_TIME, start_time_ms);
            update.setData(bundle);
            // The lookup runs 500 ms later with the time captured now, which is why findSyncCue
            // adds SYNC_CORRECTION.
            handler.sendMessageDelayed(update, SYNC_CORRECTION);
            reserved_sync = true;
        }
    }

    @Override
    public void onSeek(long seek) {
        // Only the newest seek is kept. The lookup runs on the currently selected subtitle list.
        handler.removeMessages(MSG_SEEK);
        Message update = handler.obtainMessage(MSG_SEEK);
        update.arg1 = current_subtitles_index;
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_SYNC_TIME, seek);
        update.setData(bundle);
        // Sent without delay, yet the lookup still adds SYNC_CORRECTION to the seek time.
        handler.sendMessage(update);
    }

    @Override
    public void onStop() {
        // Dropping every pending message keeps queued lookups from running after stop. With the
        // provider cleared, a message that still arrives sends nothing.
        if (handler != null) {
            handler.removeMessages(MSG_TIME);
            handler.removeMessages(MSG_SEEK);
            handler.removeMessages(MSG_CHANGE_LANG);
        }
        reserved_sync = false;
        if (media_time_provider != null) {
            media_time_provider = null;
        }
    }
}

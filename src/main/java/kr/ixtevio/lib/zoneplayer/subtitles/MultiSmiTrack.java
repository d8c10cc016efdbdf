/*
 * Loads SAMI subtitle files into per-track lists of timed cues and reports the cue that matches
 * the playback time back to a MediaTimeProvider through onData. The provider has to be set before
 * initialize runs, because scheduleUpdate and the onPrepared report only happen while
 * mTimeProvider is non-null. After that, onTimedEvent, onSeek and onStop are the entry points.
 * They turn times into TrackHandler messages, and the handler binary-searches the chosen track in
 * mListSMI using the time plus the sync offsets. mLastSmiIndex, mReservedSyncData and
 * mCurrentSMIListIndex are shared between the listener methods and the handler.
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
import kr.ixtevio.lib.zoneplayer.subtitles2.model.SubtitlesParsingException;
import kr.ixtevio.lib.zoneplayer.subtitles2.vtt.VttObject;
import kr.ixtevio.lib.zoneplayer.subtitles2.vtt.VttParser;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class MultiSmiTrack implements MediaTimeProvider.OnMediaTimeListener {

	private static final int MSG_TIME = 1001;
	private static final int MSG_SEEK = 1002;
	private static final int MSG_CHANGE_LANG = 1003;
	private static final String KEY_SYNC_INDEX = "index";
	private static final String KEY_SYNC_TIME = "time";

	/**
	 * Receives onPrepared and onData. It becomes null after onStop, and queued messages then
	 * report nothing.
	 */
	private MediaTimeProvider mTimeProvider;
	/**
	 * Holds the cues read by the two single-file initialize overloads; each SmiData holds a start
	 * time in ms and the markup text after its tag.
	 */
	private ArrayList<SmiData> mListSingleSMI = new ArrayList<SmiData>();
	/**
	 * Holds one cue list per track, indexed by the track number carried in message arg1. Lists
	 * keep file order, and getSyncIndex assumes their start times ascend.
	 */
	private ArrayList<ArrayList<SmiData>> mListSMI = new ArrayList<ArrayList<SmiData>>();

	private TrackHandler handler = new TrackHandler(this);
	/**
	 * Index of the cue last returned by getSyncIndex, shared by all tracks; it suppresses repeat
	 * reports of the same cue and picks the cue shown after a track change.
	 */
	private int mLastSmiIndex;
	/**
	 * True while a MSG_TIME or MSG_CHANGE_LANG is pending; onTimedEvent drops events while it is
	 * set, and the handler clears it.
	 */
	private boolean mReservedSyncData;

	/**
	 * Track chosen by onTimedEvent(int, long) or refreshSubtitles, and read by onSeek and
	 * MSG_CHANGE_LANG.
	 */
	private int mCurrentSMIListIndex;

	/**
	 * Set true as soon as a subtitle file is found readable, before it is parsed.
	 */
	private boolean mUseSmi;
	
	// 자막 동기 수정 지연 시간 (밀리세컨트 단위)
	public static final long SYNC_CORRECTION = 500;
	// 자막 동기 수정 값 (밀리세컨트 단위)
	private int mCorrection;

	/**
	 * Swaps providers: the old one's notifications are cancelled and the new one is scheduled with
	 * scheme, ip and port. Passing the same instance does nothing.
	 */
	public void setTimeProvider(MediaTimeProvider timeProvider, String scheme, String ip, String port) {
		if (mTimeProvider == timeProvider)
			return;
		if (mTimeProvider != null)
			mTimeProvider.cancelNotifications(this);
		mTimeProvider = timeProvider;
		if (mTimeProvider != null)
			mTimeProvider.scheduleUpdate(this, scheme, ip, port);
	}
	
	/**
	 * Does the same swap, but schedules the new provider with the subtitle entries.
	 */
	public void setTimeProvider(MediaTimeProvider timeProvider, ArrayList<SubtitlesData> subtitlesDataList) {
		if (mTimeProvider == timeProvider)
			return;
		if (mTimeProvider != null)
			mTimeProvider.cancelNotifications(this);
		mTimeProvider = timeProvider;
		if (mTimeProvider != null)
			mTimeProvider.scheduleUpdate(this, subtitlesDataList);
	}

	public MultiSmiTrack() {}

	/**
	 * @param listIndex
	 *            SMI리스트의 인덱스
	 * @param time
	 *            비디오의 현재재생시간
	 * @return 현재재생시간에 맞는 자막의 인덱스. 자막의 인덱스가 변경되지 않았을경우 -1리턴
	 */
	private int getSyncIndex(int listIndex, long time) {
		// end starts at size rather than size - 1, yet mid stays below size because reaching the
		// last cue returns at once. Example: with cues at 0, 2000 and 5000 ms and time 3000, mid
		// is 1, and [2000, 5000) holds the time, so 1 is returned unless it was already the last
		// index.
		int start = 0;
		int end = mListSMI.get(listIndex).size();
		int mid = 0;

		while (start <= end) {
			mid = (start + end) / 2;

			// Every cue but the last is matched by the range [its time, the next cue's time);
			// reaching the last cue returns it without checking its time.
			if (mid < mListSMI.get(listIndex).size() - 1) {
				if (time >= mListSMI.get(listIndex).get(mid).getTime() && time < mListSMI.get(listIndex).get(mid + 1).getTime()) {
					if (mLastSmiIndex == mid)
						return -1;
					mLastSmiIndex = mid;
					return mid;
				} else if (mListSMI.get(listIndex).get(0).getTime() < 1000 && time < 1000) {
					// While the first cue starts under 1000 ms, any time under 1000 ms maps to cue
					// 0 here, skipping the repeat check and leaving mLastSmiIndex unchanged.
					return 0;
				} else if (time >= mListSMI.get(listIndex).get(mid + 1).getTime()) {
					// A time at or past the next cue moves right, otherwise the search moves left.
					// Example: time 6000 with the cues above sets start to 2, then mid 2 is the
					// last cue and 2 is returned.
					start = mid + 1;
				} else {
					end = mid - 1;
				}
			} else {
				if (mLastSmiIndex == mid)
					return -1;
				mLastSmiIndex = mid;
				return mid;
			}
		}

		// Reached when the search narrows past the left end, as when the time precedes the first
		// cue, which is then still shown up to 3000 ms early. Example: with the first cue at
		// 10000, time 8000 gives 0 and time 5000 gives -1.
		if (time > (mListSMI.get(listIndex).get(0).getTime()-3000)) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * @param listIndex
	 *            SMI리스트의 인덱스
	 * @param time
	 *            비디오의 현재재생시간
	 * @return 현재 자막. 자막이 변경되지 않았을경우 null 리턴
	 */
	private SmiData getSyncData(int listIndex, long time) {
		
		// Adds the user offset and SYNC_CORRECTION, which is also the MSG_TIME delay. Example:
		// time 4000 with mCorrection 1000 looks up 5500.
		long correctedTime = time + (mCorrection + SYNC_CORRECTION);
		
		int idx = getSyncIndex(listIndex, correctedTime);
		// -1 means the cue is unchanged or nothing is due. The upper bound catches an empty track,
		// for which getSyncIndex can return 0.
		if (idx > -1 && idx < mListSMI.get(listIndex).size()) {
			return mListSMI.get(listIndex).get(idx);
		} else {
			return null;
		}
	}

	/**
	 * Parses a WebVTT file with VttParser, defaulting to UTF-8. The result is only logged; open or
	 * parse errors are printed and leave it null.
	 */
	private void initializeVtt(String filePath, String charset) {

		if (StringUtil.isBlank(charset)) {
			charset = "UTF-8";
		}

		FileInputStream inputStream = null;
		VttObject vttObject = null;

		try {
			inputStream = new FileInputStream(filePath);
			VttParser vttParser = new VttParser(charset);
			vttObject = vttParser.parse(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SubtitlesParsingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (vttObject != null) {
			Lib.log(vttObject.toString());
		}

	}

	/**
	 * Looks for a .smi file next to the media file named by the uri and loads it as the single
	 * track.
	 */
	@Override
	public void initialize(String uri, String subtitlesCharSet) {

		if (uri == null)
			return;

		if (uri.startsWith("file://"))
			uri = uri.substring(uri.indexOf("://") + 3, uri.length());

		String filePath = null;

		try {
			// A decode failure leaves filePath null, so the media is treated as having no
			// subtitles.
			filePath = URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// A path with no dot has no subtitle path.
		if (filePath != null)
			filePath = filePath.lastIndexOf(".") > -1 ? filePath.substring(0, filePath.lastIndexOf(".")) + ".smi" : null;

		File f = null;

		if (filePath != null) {
			f = new File(filePath);
		}

		if (f != null && f.isFile() && f.canRead()) {
			String line;
			BufferedReader br = null;
			boolean isTextStart = false;
			String s = null;
			long t = -1;

			mUseSmi = true;

			try {
				// An explicit charset wins. Otherwise Lib.getFileEncoding guesses, and EUC-KR is
				// used when it returns blank or the name is unsupported.
				if (StringUtil.isNotBlank(subtitlesCharSet)) {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), subtitlesCharSet));
				} else {
					String encoding = Lib.getFileEncoding(f);
					if (StringUtil.isBlank(encoding)) {
						encoding = "EUC-KR";
					}
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), encoding));
				}
			} catch (UnsupportedEncodingException e) {
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), "EUC-KR"));
				} catch (FileNotFoundException | UnsupportedEncodingException e1) {
					return;
				}
			} catch (FileNotFoundException e2) {
				// A file that cannot be opened returns without calling onPrepared.
				return;
			}

			try {
				// Each <SYNC line stores the previous cue and starts a new one. Later lines are
				// appended to its text with no separator, and lines before the first <SYNC are
				// ignored.
				while ((line = br.readLine()) != null) {
					if (line.contains("<SYNC")) {
						if (t != -1) {
							mListSingleSMI.add(new SmiData(t, s));
						}
						// The time is the text between the first = and the first >, so "<SYNC
						// Start=1500><P Class=KRCC>Hi" gives 1500, and the two cuts below leave
						// "Hi". A second attribute inside the tag makes parseInt throw.
						t = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));
						line = line.substring(line.indexOf(">") + 1, line.length());
						line = line.substring(line.indexOf(">") + 1, line.length());

						s = line;
						isTextStart = true;
					} else if (line.contains("</BODY>")) {
						// The last open cue is stored only here, and reading stops.
						if (t != -1) {
							mListSingleSMI.add(new SmiData(t, s));
						}
						break;
					} else {
						if (isTextStart) {
							s += line;
						}
					}
				}
				br.close();
			} catch (NumberFormatException | IOException e) {
				// A bad time or read error returns before the list is registered and before
				// onPrepared.
				return;
			}

			// The single file is track 0, which ticks without a track index look up.
			mListSMI.add(mListSingleSMI);
			if (mTimeProvider != null) {
				mTimeProvider.onPrepared(0);
			}
		} else {
			// With no readable .smi file, subtitles are off and -1 is reported.
			mUseSmi = false;

			if (mTimeProvider != null) {
				mTimeProvider.onPrepared(-1);
			}
		}
	}

	/**
	 * Loads a given subtitle file as the single track; uri is only checked for null, and the path
	 * comes from subtitlesPath.
	 */
	@Override
	public void initialize(String uri, String subtitlesPath, String encoding) {

		if (uri == null)
			return;

		File f = new File(subtitlesPath);

		if (f != null && f.isFile() && f.canRead()) {
			String line;
			BufferedReader br = null;
			boolean isTextStart = false;
			String s = null;
			long t = -1;

			mUseSmi = true;

			try {
				// Follows the same order as the uri-based overload, but the fallback encoding is
				// UTF-8.
				if (StringUtil.isNotBlank(encoding)) {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), encoding));
				} else {
					String encoding_new = Lib.getFileEncoding(f);
					if (StringUtil.isBlank(encoding_new)) {
						encoding_new = "UTF-8";
					}
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), encoding_new));
				}
			} catch (UnsupportedEncodingException e) {
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), "UTF-8"));
				} catch (FileNotFoundException | UnsupportedEncodingException e1) {
					return;
				}
			} catch (FileNotFoundException e2) {
				return;
			}

			try {
				while ((line = br.readLine()) != null) {
					if (line.contains("Name:")) {
						// SAMI 타이틀 줄은 건너뜀
					} else if (line.contains("<SYNC")) {
						if (t != -1) {
							mListSingleSMI.add(new SmiData(t, s));
						}
						t = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));
						line = line.substring(line.indexOf(">") + 1, line.length());
						line = line.substring(line.indexOf(">") + 1, line.length());

						s = line;
						isTextStart = true;
					} else if (line.contains("</BODY>")) {
						if (t != -1) {
							mListSingleSMI.add(new SmiData(t, s));
						}
						break;
					} else {
						if (isTextStart) {
							s += line;
						}
					}
				}
				br.close();
			} catch (NumberFormatException | IOException e) {
				return;
			}

			// The single file is track 0, which ticks without a track index look up.
			mListSMI.add(mListSingleSMI);
			if (mTimeProvider != null) {
				mTimeProvider.onPrepared(0);
			}
		} else {
			mUseSmi = false;
			if (mTimeProvider != null) {
				mTimeProvider.onPrepared(-1);
			}
		}
	}

	/**
	 * Loads one track per entry, in list order, and reports the entries back with subtitlesID set.
	 */
	@Override
	public void initialize(ArrayList<SubtitlesData> subtitlesDataList) {

		String line;
		BufferedReader br = null;

		ArrayList<SubtitlesData> subtitlesDataList_new = new ArrayList<SubtitlesData>();

		int count = 0;
		File f;
		
		for (SubtitlesData subtitlesData : subtitlesDataList) {

			ArrayList<SmiData> smiDataList = new ArrayList<SmiData>();

			// A .vtt entry hands off to initializeVtt and returns from the whole method, so later
			// entries are not loaded and onPrepared is not called.
			String extension = StringUtil.getExtension(subtitlesData.subtitlesPath).toLowerCase();
			if (StringUtil.equals(extension, "vtt")) {
				initializeVtt(subtitlesData.subtitlesPath, subtitlesData.subtitlesCharSet);
				return;
			}

			f = new File(subtitlesData.subtitlesPath);

			// An unreadable file still gets an empty track below, so track indexes stay aligned
			// with list positions; mUseSmi ends up matching the last entry handled.
			if (f.isFile() && f.canRead()) {
				mUseSmi = true;

				try {
					// Without a charset, UTF-8 is used directly and no detection is attempted.
					if (StringUtil.isNotBlank(subtitlesData.subtitlesCharSet)) {
						br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), subtitlesData.subtitlesCharSet));
					} else {
						br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), "UTF-8"));
					}
				} catch (UnsupportedEncodingException e) {
					try {
						br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(f.toString())), "UTF-8"));
					} catch (FileNotFoundException | UnsupportedEncodingException e1) {
						return;
					}
				} catch (FileNotFoundException e2) {
					return;
				}

				boolean isTextStart = false;
				String s = null;
				long t = -1;

				try {
					while ((line = br.readLine()) != null) {
						if (line.contains("Name:")) {
							// The title runs from after Name: to the first ;, so "Name:Korean;"
							// gives Korean.
							subtitlesData.subtitlesTitle = line.substring(line.indexOf("Name:") + 5, line.indexOf(";"));
						} else if (line.contains("<SYNC")) {
							if (t != -1) {
								smiDataList.add(new SmiData(t, s));
							}
							t = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));
							line = line.substring(line.indexOf(">") + 1, line.length());
							line = line.substring(line.indexOf(">") + 1, line.length());

							s = line;
							isTextStart = true;
						} else if (line.contains("</BODY>")) {
							if (t != -1) {
								smiDataList.add(new SmiData(t, s));
							}
							break;
						} else {
							if (isTextStart) {
								s += line;
							}
						}
					}
					br.close();
				} catch (NumberFormatException | IOException e) {
					// A bad time or read error empties this track but keeps it in place.
					smiDataList.clear();
				}
			} else {
				mUseSmi = false;
			}

			mListSMI.add(smiDataList);

			// subtitlesID is the loop position, which equals the track's index in mListSMI when
			// mListSMI starts empty.
			subtitlesData.subtitlesID = count;

			subtitlesDataList_new.add(subtitlesData);

			count++;
		}

		if (mTimeProvider != null) {
			// Every entry that finishes the loop is added, so -1 is reported only for an empty
			// input list.
			if (subtitlesDataList_new.size() > 0) {
				mTimeProvider.onPrepared(0, subtitlesDataList_new);
			} else {
				mTimeProvider.onPrepared(-1, subtitlesDataList_new);
			}
		}
	}

	/**
	 * 자막의 출력 시간을 수정한다.
	 * @param correction 음의 값(-)을 지정하면 빠르게 나오고 양의 값(+)을 지정하면 늦게 나온다.
	 */
	public void setCorrection(int correction) {
		this.mCorrection = correction;
	}

	/**
	 * Offsets accumulate in mCorrection, which getSyncData adds to every lookup time;
	 * resetCorrection sets it back to 0.
	 */
	public void addCorrection(int correction) {
		this.mCorrection += correction;
	}

	public void subCorrection(int correction) {
		this.mCorrection -= correction;
	}

	public void resetCorrection() {
		this.mCorrection = 0;
	}

	public boolean isUseSmi() {
		return mUseSmi;
	}

	public void refreshSubtitles(int subtitlesID) {
		// The track number must be a valid index into mListSMI, because MSG_CHANGE_LANG reads it
		// without a check.
		mCurrentSMIListIndex = subtitlesID;

		// 동기화 타이머를 즉시 실행
		handler.removeMessages(MSG_CHANGE_LANG);
		handler.sendEmptyMessage(MSG_CHANGE_LANG);
		// Keeps onTimedEvent from scheduling anything until the change-language message has run
		// and cleared the flag.
		mReservedSyncData = true;
	}

	/**
	 * TimeProvider 이벤트 핸들러
	 */
	@Override
	public void onTimedEvent(long time) {

		// Only one MSG_TIME is queued at a time. Events that arrive while it waits are dropped
		// rather than replacing it, so each update uses the first time of its window.
		if (!mReservedSyncData) {
			// 지연시간 이후에 자막을 갱신함
			handler.removeMessages(MSG_TIME);
			// No arg1 is set, so the handler searches list 0 whatever track is selected.
			Message msg = handler.obtainMessage(MSG_TIME);
			Bundle b = new Bundle();
			b.putLong(KEY_SYNC_TIME, time);
			msg.setData(b);
			handler.sendMessageDelayed(msg, MultiSmiTrack.SYNC_CORRECTION);
			mReservedSyncData = true;

		}
	}

	/**
	 * TimeProvider 이벤트 핸들러
	 * @param index
	 *            SMI리스트의 인덱스
	 * @param time
	 *            비디오의 현재재생시간
	 */
	@Override
	public void onTimedEvent(int index, long time) {

		// The track is recorded even when the event is dropped, so seeks and language changes see
		// it.
		mCurrentSMIListIndex = index;

		if (!mReservedSyncData) {
			// 지연시간 이후에 자막을 갱신함
			handler.removeMessages(MSG_TIME);
			Message msg = handler.obtainMessage(MSG_TIME);
			msg.arg1 = index;
			Bundle b = new Bundle();
			b.putLong(KEY_SYNC_TIME, time);
			msg.setData(b);
			handler.sendMessageDelayed(msg, MultiSmiTrack.SYNC_CORRECTION);
			mReservedSyncData = true;

		}
	}

	@Override
	public void onSeek(long time) {
		// Seeks are sent at once with no delay and do not touch mReservedSyncData. The selected
		// track list is searched.
		handler.removeMessages(MSG_SEEK);
		Message msg = handler.obtainMessage(MSG_SEEK);
		// The track is captured now, so a later track change does not affect this seek.
		msg.arg1 = mCurrentSMIListIndex;
		Bundle b = new Bundle();
		b.putLong(KEY_SYNC_TIME, time);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void onStop() {
		// Removes queued time and seek messages but not MSG_CHANGE_LANG; a late one finds
		// mTimeProvider null and reports nothing.
		if (handler != null) {
			handler.removeMessages(MSG_TIME);
			handler.removeMessages(MSG_SEEK);
		}
		// Cleared so the next onTimedEvent can schedule again.
		mReservedSyncData = false;
		if (mTimeProvider != null) {
			mTimeProvider = null;
		}
	}

	/**
	 * Runs the lookups as messages arrive, reaching the track through getOwner.
	 */
	private static class TrackHandler extends WeakHandler<MultiSmiTrack> {
		public TrackHandler(MultiSmiTrack ref) {
			super(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			MultiSmiTrack ref = getOwner();
			SmiData sd;
			switch (msg.what) {
				case MSG_TIME:
					if (ref.mTimeProvider != null) {
						// A null result means the cue did not change, so onData fires only when a
						// new cue is reached.
						sd = ref.getSyncData(msg.arg1, msg.getData().getLong(KEY_SYNC_TIME));
						if (sd != null) {
							Lib.log(sd.getText());
							ref.mTimeProvider.onData(sd);
						}
					}
					// Cleared whether or not a cue was found, which lets onTimedEvent schedule
					// again.
					ref.mReservedSyncData = false;
					break;

				case MSG_SEEK:
					if (ref.mTimeProvider != null) {
						// Seeks use the same lookup and repeat check, so seeking within the
						// current cue reports nothing, and the flag is left alone.
						sd = ref.getSyncData(msg.arg1, msg.getData().getLong(KEY_SYNC_TIME));
						if (sd != null) {
							ref.mTimeProvider.onData(sd);
						}
					}
					break;

				case MSG_CHANGE_LANG:
					// The change-language message shows the cue at the last matched position in
					// the new track, or none when the new track has fewer cues.
					ArrayList<SmiData> list = ref.mListSMI.get(ref.mCurrentSMIListIndex);
					sd = ref.mLastSmiIndex < list.size() ? list.get(ref.mLastSmiIndex) : null;
					if (ref.mTimeProvider != null && sd != null) {
						Lib.log(sd.getText());
						ref.mTimeProvider.onData(sd);
					}
					// Clears the flag set by refreshSubtitles.
					ref.mReservedSyncData = false;
					break;

				default:
					break;
			}
		}
	}

}

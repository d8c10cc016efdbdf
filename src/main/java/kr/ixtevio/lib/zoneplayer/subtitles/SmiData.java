package kr.ixtevio.lib.zoneplayer.subtitles;

/**
 * SMI 자막 한 줄: SYNC 시작 시간(밀리초)과 그 자막의 HTML 텍스트.
 */
public class SmiData {

	/**
	 * Both fields are set only in the constructor; there are no setters.
	 */
	private long mTime;
	private String mText;

	public SmiData(long time, String text) {
		this.mTime = time;
		this.mText = text;
	}

	public long getTime() {
		return mTime;
	}

	public String getText() {
		return mText;
	}
}

package kr.ixtevio.lib.zoneplayer.service.player.needs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.net.Uri;

import java.net.URL;

import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;

public class SourceData {
	private ZonePlayerData data;
	
	private String currentSourceUrl;
	private String title;
	private String artist;
	private String imageUrl;
	private Bitmap cachedBitmapImage;
	private long currentTime;
	private boolean disableCotninueTimeDialog;
	
	/**
	 * Reset by initVariable and source, so it reflects only the most recently set source.
	 */
	private boolean _localFile = false;
	private SourceType sourceType = SourceType.NONE;
	private Uri sourceUri;

	/**
	 * True from construction until the first source() call; initVariable leaves it unchanged, so
	 * it reports whether source() has ever run on this object.
	 */
	private boolean _isVirtualData = true;
	
	public SourceData() {
		initVariable();
	}
	
	/**
	 * Restores defaults: the strings become empty, but currentSourceUrl becomes null so isEnable
	 * reports false; data is not cleared here.
	 */
	public synchronized void initVariable() {
		currentSourceUrl = null;
		title = "";
		artist = "";
		imageUrl = "";
		cachedBitmapImage = null;
		currentTime = 0;
		sourceType = SourceType.NONE;
		sourceUri = null;
		_localFile = false;
		disableCotninueTimeDialog = false;
	}
	
	public synchronized void source(ZonePlayerData data, String currentSource, String title, String artist, String imageUrl) {
		this.data = data;
		
		// An empty string is stored as null, so isEnable treats "" and null alike.
		this.currentSourceUrl = (currentSource != null && currentSource.length() > 0) ? currentSource : null;
		this.title = (title != null) ? title : "";
		this.artist = (artist != null) ? artist : "";
		this.imageUrl = (imageUrl != null) ? imageUrl : "";
		this.sourceType = SourceType.NONE;
		this.sourceUri = null;
		this._localFile = false;
		
		if (currentSource != null) {
			Uri uri = Uri.parse(currentSource);
			sourceUri = uri;
			String extension = uri.getLastPathSegment();
			if (extension != null) {
				String ext = "" + extension;
				ext = ext.toLowerCase();

				// The type is chosen by substring of the lower-cased last path segment, checked in
				// this order; for ".../clip.MP4" the segment "clip.mp4" gives MP4, and a segment
				// with none of the three leaves NONE.
				if (ext.contains("mp3"))
					sourceType = SourceType.MP3;
				else if (ext.contains("mp4"))
					sourceType = SourceType.MP4;
				else if (ext.contains("m3u8"))
					sourceType = SourceType.M3U8;
			}

			// A URI without a host, such as a bare path "/sdcard/a.mp3", counts as local, as does
			// a host beginning with localhost or 127.0.0.1.
			String host = uri.getHost();
			if (host != null) {
				String lowerHost = "" + host;
				lowerHost = lowerHost.toLowerCase();
				
				if (lowerHost.indexOf("localhost") == 0 || lowerHost.indexOf("127.0.0.1") == 0) {
					_localFile = true;
				}
			} else {
				_localFile = true;
			}

			String scheme = uri.getScheme();
			if (scheme != null) {
				String s = "" + scheme;
				s = s.toLowerCase();
				// Any scheme beginning with "file" also marks the source local, whatever the host.
				if (s.indexOf("file") == 0) {
					_localFile = true;
				}
			}
		}
		
		// Cache image.
		if (imageUrl != null) {
			String s = "" + imageUrl;
			s = s.toLowerCase();
			if (s.indexOf("https://") == 0 || s.indexOf("http://") == 0) {
				new Thread(() -> {
					try {
						// Tags this thread's sockets for TrafficStats accounting; the finally
						// block clears the tag whether or not the download succeeds.
						TrafficStats.setThreadStatsTag(10010);
						URL url = new URL(imageUrl);
						Bitmap image = BitmapFactory.decodeStream(url.openStream());
						// Passes the URL the download started with, so if source() has since
						// switched artwork, setCachedImage discards this bitmap; on any exception
						// the cache is left as it was.
						setCachedImage(imageUrl, image);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						TrafficStats.clearThreadStatsTag();
					}
				}).start();
			}
		}

		_isVirtualData = false;
	}
	
	public synchronized ZonePlayerData getZonePlayerData() {
		return data;
	}

	public synchronized boolean isLocalFile() {
		return _localFile;
	}

	public synchronized SourceType getSourceType() {
		return sourceType;
	}

	public synchronized Uri getSourceUri() {
		return sourceUri;
	}
	
	public synchronized boolean isEnable() {
		return (currentSourceUrl != null) ? true : false;
	}
	
	public final synchronized String getCurrentSourceUrl() {
		return currentSourceUrl;
	}
	
	public final synchronized String getTitle() {
		return title;
	}
	
	public final synchronized String getArtist() {
		return artist;
	}
	
	public final synchronized String getImageUrl() {
		return imageUrl;
	}
	
	public synchronized void setCurrentTime(long time) {
		currentTime = time;
	}

	public final synchronized long getCurrentTime() {
		return currentTime;
	}
	
	public synchronized void setDisableCotninueTimeDialog(boolean disable) {
		disableCotninueTimeDialog = disable;
	}
	
	public synchronized boolean getDisableCotninueTimeDialog() {
		return disableCotninueTimeDialog;
	}
	
	public synchronized void setCachedImage(String imageUrl, Bitmap bitmapImage) {
		// Stores the bitmap only when the given URL equals the current imageUrl, which drops late
		// results from downloads of earlier artwork.
		if (this.imageUrl != null && imageUrl != null && imageUrl.equals(this.imageUrl)) {
			cachedBitmapImage = bitmapImage;
		}
	}
	
	public final synchronized Bitmap getCachedBitmapImage() {
		if (cachedBitmapImage == null && imageUrl != null && imageUrl.length() > 0 && imageUrl.toLowerCase().indexOf("file://") == 0) {
			try {
				setCachedImage(imageUrl, BitmapFactory.decodeFile(imageUrl.substring("file://".length())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cachedBitmapImage;
	}

	@Override
	public synchronized SourceData clone() {
		// Builds the copy through source(), so type and locality are derived again and remote
		// artwork is downloaded again. The resume position and dialog flag are copied afterwards,
		// since source() does not set them, and the cached bitmap is handed over as the same
		// Bitmap object.
		SourceData clone = new SourceData();

		clone.source(data, currentSourceUrl, title, artist, imageUrl);

		clone.setCurrentTime(currentTime);
		clone.setDisableCotninueTimeDialog(disableCotninueTimeDialog);
		clone.setCachedImage(imageUrl, cachedBitmapImage);

		return clone;
	}

	public synchronized boolean isVirtualData() {
		return _isVirtualData;
	}
}

/*
 * Holds the parameters for a download request and turns the site, user and course ids plus the
 * request and delete URLs into a course-list deep link and an Intent aimed at this app. The link
 * is built exactly like the one in the course-list intent, with the same authority and the same
 * query keys. Two further values, a prepared download Intent and a ZoneDownloadReqData, are only
 * stored and handed back through getters, and they take no part in the URI. Setters return this
 * for chaining, and the getters return whatever was set last.
 */
package kr.ixtevio.lib.zoneplayer.service.fragments.intent;

import android.content.Intent;
import android.net.Uri;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.fragment.SolahFragment;

import java.net.URISyntaxException;

import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.intent.interfaces.AppInterface;

public class DownloadManager6Intent extends BoxFragmentIntent {

	/**
	 * This is the same authority string as in the course-list intent, so links built here resolve
	 * to the same course-list host.
	 */
	public static final String AUTHORITY_COURSE_LIST = "course-list";

	/**
	 * Stored as given and returned unchanged; nothing in this class builds or sends it.
	 */
	private Intent downloadUrlIntent = null;
	
	private String scheme = null;
	private String siteId = null;
	private String courseId = null;
	private String userId = null;
	
	private String requestUrl = null;
	private String deleteUrl = null;
	
	private ZoneDownloadReqData downloadReqData = null;

	public DownloadManager6Intent(SolahActivity storyActivity, Class<?> targetClass) {
		super(storyActivity, targetClass);
	}

	public DownloadManager6Intent(String tag, SolahFragment storyFragment) {
		super(tag, storyFragment);
	}

	public DownloadManager6Intent setDownloadUrlIntent(Intent downloadUrlIntent) {
		this.downloadUrlIntent = downloadUrlIntent;
		return this;
	}

	public Intent getDownloadUrlIntent() {
		return downloadUrlIntent;
	}

	/**
	 * Looks up the text of a string resource through the hosting activity, so the activity must be
	 * available when this is called.
	 */
	public DownloadManager6Intent setScheme(int iSchemeId) {
		scheme = getStoryActivity().getString(iSchemeId);
		return this;
	}

	public DownloadManager6Intent setScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}
	
	public String getScheme() {
		return scheme;
	}

	public DownloadManager6Intent setSiteId(String siteId) {
		this.siteId = siteId;
		return this;
	}
	
	public String getSiteId() {
		return siteId;
	}

	public DownloadManager6Intent setCourseId(String courseId) {
		this.courseId = courseId;
		return this;
	}
	
	public String getCourseId() {
		return courseId;
	}

	public DownloadManager6Intent setUserId(String userId) {
		this.userId = userId;
		return this;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public DownloadManager6Intent setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
		return this;
	}
	
	public String getRequestUrl() {
		return requestUrl;
	}
	
	public DownloadManager6Intent setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
		return this;
	}
	
	public String getDeleteUrl() {
		return deleteUrl;
	}
	
	public DownloadManager6Intent setZoneDownloadReqData(ZoneDownloadReqData downloadReqData) {
		this.downloadReqData = downloadReqData;
		return this;
	}
	
	public ZoneDownloadReqData getZoneDownloadReqData() {
		return downloadReqData;
	}
	
	/**
	 * The query order is site-id, user-id, course-id, request-url, delete-url. The request and
	 * delete keys come from AppInterface, so renaming them there also changes the links built
	 * here.
	 */
	public Uri.Builder getUriBuilder() {
		return new Uri.Builder().scheme(getScheme()).authority(AUTHORITY_COURSE_LIST)
				.appendQueryParameter("site-id", getSiteId())
				.appendQueryParameter("user-id", getUserId())
				.appendQueryParameter("course-id", getCourseId())
				.appendQueryParameter(AppInterface.KEY_REQUEST_URL, getRequestUrl())
				.appendQueryParameter(AppInterface.KEY_DELETE_URL, getDeleteUrl());
	}
	
	public Uri getUri() {
		return getUriBuilder().build();
	}
	
	/**
	 * On a URISyntaxException the stack trace is printed and null is returned, so callers must
	 * check the result before starting it.
	 */
	public Intent getUriIntent() {
		Intent intent = null;

		try {
			intent = Intent.parseUri(getUriBuilder().toString(), Intent.URI_INTENT_SCHEME);
			// The BROWSABLE category marks the intent as one that a link may open.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Limits resolution to components in this app's own package.
			intent.setPackage(getStoryActivity().getPackageName());
			intent.putExtra("com.android.browser.application_id", getStoryActivity().getPackageName());
			// The site id is sent twice, once in the query and once as an extra.
			intent.putExtra("site-id", getSiteId());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return intent;
	}
}

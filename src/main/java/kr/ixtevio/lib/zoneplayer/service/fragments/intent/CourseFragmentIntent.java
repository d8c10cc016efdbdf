/*
 * Builds a course-list deep link from values set through chained setters, and wraps that link in
 * an Intent aimed back at this app. Each setter stores one field and returns this, so the setters
 * can be called in any order before getUri or getUriIntent reads the fields. Nothing is checked
 * when a value is set. The subject and its color are held and returned through getters, but they
 * are not written into the URI.
 */
package kr.ixtevio.lib.zoneplayer.service.fragments.intent;

import android.content.Intent;
import android.net.Uri;

import pellabex.android.solah.sys.SolahActivity;
import pellabex.android.solah.sys.fragment.SolahFragment;

import java.net.URISyntaxException;

import kr.ixtevio.lib.zoneplayer.service.intent.interfaces.AppInterface;

public class CourseFragmentIntent extends BoxFragmentIntent {

	public static final String AUTHORITY_COURSE_LIST = "course-list";

	private String scheme = null;
	private String siteId = null;
	private String courseId = null;
	private String userId = null;

	private String requestUrl = null;
	private String deleteUrl = null;

	private String subject = null;
	private String subjectColor = null;

	public CourseFragmentIntent(SolahActivity storyActivity, Class<?> targetClass) {
		super(storyActivity, targetClass);
	}

	public CourseFragmentIntent(String tag, SolahFragment storyFragment) {
		super(tag, storyFragment);
	}

	/**
	 * Resolves the id to a string resource through the hosting activity, so an activity must be
	 * available, and the resource's text is stored rather than the id.
	 */
	public CourseFragmentIntent setScheme(int iSchemeId) {
		scheme = getStoryActivity().getString(iSchemeId);
		return this;
	}

	public CourseFragmentIntent setScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}
	
	public String getScheme() {
		return scheme;
	}

	public CourseFragmentIntent setSiteId(String siteId) {
		this.siteId = siteId;
		return this;
	}
	
	public String getSiteId() {
		return siteId;
	}

	public CourseFragmentIntent setCourseId(String courseId) {
		this.courseId = courseId;
		return this;
	}
	
	public String getCourseId() {
		return courseId;
	}

	public CourseFragmentIntent setUserId(String userId) {
		this.userId = userId;
		return this;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public CourseFragmentIntent setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
		return this;
	}
	
	public String getRequestUrl() {
		return requestUrl;
	}
	
	public CourseFragmentIntent setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
		return this;
	}
	
	public String getDeleteUrl() {
		return deleteUrl;
	}
	
	public CourseFragmentIntent setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getSubject() {
		return subject;
	}
	
	public CourseFragmentIntent setSubjectColor(String subjectColor) {
		this.subjectColor = subjectColor;
		return this;
	}
	
	public String getSubjectColor() {
		return subjectColor;
	}
	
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
	 * If the built string fails to parse, the exception is only printed and null is returned, so
	 * callers must check the result.
	 */
	public Intent getUriIntent() {
		Intent intent = null;

		try {
			// With URI_INTENT_SCHEME and no intent fragment in the string, the platform produces a
			// view intent whose data is this URI.
			intent = Intent.parseUri(getUriBuilder().toString(), Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Restricting the intent to this app's package keeps the link from resolving to
			// another app that registers the same scheme.
			intent.setPackage(getStoryActivity().getPackageName());
			// This is the extra key the platform browser reads as the sending application's id.
			intent.putExtra("com.android.browser.application_id", getStoryActivity().getPackageName());
			// The site id is carried both in the query and as a plain extra.
			intent.putExtra("site-id", getSiteId());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return intent;
	}
}

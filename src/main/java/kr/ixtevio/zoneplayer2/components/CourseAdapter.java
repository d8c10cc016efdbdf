/*
 * Feeds a RecyclerView from a private list of CourseInfoData, with one row layout per course. bind
 * chooses the thumbnail, the gray scale, the name color and the end-time text from noLecture,
 * isCert and intRemainTime. A click sends the row's position and state to CourseAdapterListener,
 * and a long click asks the listener to delete that row. The mutation methods pair each list
 * change with the matching notify call, but setCourseList does not notify, so updateList is the
 * version that refreshes the view.
 */
package kr.ixtevio.zoneplayer2.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;
import kr.ixtevio.zoneplayer2.R;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private CourseAdapterListener mListener;
	/**
	 * The adapter owns this list. setCourseList copies the caller's elements into it, so later
	 * changes to the caller's list do not appear here.
	 */
	private List<CourseInfoData> mCourseList;
	private LayoutInflater mLayoutInflater;

	public CourseAdapter(Context context) {
		this.mContext = context;
		this.mCourseList = new ArrayList<>();
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.row_course, parent, false);
		return new ItemBaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ItemBaseViewHolder itemHolder = (ItemBaseViewHolder) holder;
		itemHolder.bind(mCourseList.get(position));
		// A new listener is attached on every bind. It reads holder.getLayoutPosition at click
		// time rather than the bound position, so a row that has moved still resolves to its
		// current item.
		itemHolder.mLayoutCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					CourseInfoData course = mCourseList.get(holder.getLayoutPosition());
					// A row with no lecture shows a toast instead of reporting a selection. While
					// no listener is set, clicks do nothing at all.
					if (course.noLecture) {
						Lib.toaster(mContext, R.string.message_no_lecture);
					} else {
						mListener.onItemSelectedListener(holder.getLayoutPosition(), course.isCert, course.intRemainTime);
					}
				}
			}
		});
		itemHolder.mLayoutCourse.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (mListener != null) {
					mListener.onDeleteSelectedListener(holder.getLayoutPosition());
				}
				// Returning true consumes the long press, so the normal click does not also fire.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return mCourseList.size();
	}

	public void setOnSelectedListener(CourseAdapterListener listener) {
		mListener = listener;
	}

	public void setCourseList(List<CourseInfoData> courseList) {
		// The list is replaced without a notify call, so the caller must refresh the view, as
		// updateList does.
		mCourseList.clear();
		mCourseList.addAll(courseList);
	}

	public void updateList(List<CourseInfoData> list) {
		setCourseList(list);
		notifyDataSetChanged();
	}

	public ArrayList<CourseInfoData> getCourseList() {
		// The cast works because the constructor creates an ArrayList. The live list is returned,
		// not a copy, so edits to it bypass the notify calls.
		return (ArrayList<CourseInfoData>) mCourseList;
	}

	public CourseInfoData getItem(int position) {
		return mCourseList.get(position);
	}

	public void addItem(CourseInfoData courseInfo) {
		mCourseList.add(courseInfo);
		notifyItemInserted(mCourseList.size() - 1);
	}

	public int addItem(int position, CourseInfoData courseInfo) {
		// A position past the end is clamped to the end. For example, with 3 items, position 7
		// inserts at 3 and returns 3. A negative position is not clamped, and add then throws.
		if (position > mCourseList.size()) {
			position = mCourseList.size();
		}
		mCourseList.add(position, courseInfo);
		notifyItemInserted(position);
		return position;
	}

	public void removeItem(CourseInfoData courseInfo) {
		// indexOf matches by equals. If the item is absent, it returns -1 and remove(-1) throws
		// IndexOutOfBoundsException.
		int position = mCourseList.indexOf(courseInfo);
		mCourseList.remove(position);
		notifyItemRemoved(position);
	}

	public void move(int from, int to) {
		// Swaps the two entries: move(0, 1) on [A, B, C] gives [B, A, C].
		Collections.swap(mCourseList, from, to);
		notifyItemMoved(from, to);
	}

	private void setGrayScale(ImageView imageView) {
		ColorMatrix matrix = new ColorMatrix();
		// A saturation of 0 removes all color, so the thumbnail draws in gray.
		matrix.setSaturation(0);
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public class ItemBaseViewHolder extends RecyclerView.ViewHolder {
		CircleImageView ivCourseThumb;
		TextView tvTeacher;
		TextView tvCourseName;
		TextView tvEndTime;
		ColorStateList mCourseNameColors;
		public View mLayoutCourse;

		ItemBaseViewHolder(View view) {
			super(view);
			ivCourseThumb = view.findViewById(R.id.iv_course_thumb);
			tvTeacher = view.findViewById(R.id.tv_teacher);
			tvCourseName = view.findViewById(R.id.tv_course_name);
			// Saves the layout's original name colors, so that bind can restore them on a recycled
			// row that an earlier bind set to font_light.
			mCourseNameColors = tvCourseName.getTextColors();
			tvEndTime = view.findViewById(R.id.tv_end_time);
			mLayoutCourse = view.findViewById(R.id.row_course);
		}

		void bind(CourseInfoData course) {
			// Five cases. A row with no lecture hides the end time and grays the thumbnail.
			// Otherwise, for both certified and uncertified courses, intRemainTime > 0 gives a
			// color thumbnail with end and remaining-time text, while zero or less gives a gray
			// thumbnail, a light name and end-time text or a blank.
			if (course.noLecture) {
				// INVISIBLE keeps the row's height the same as rows that show an end time.
				tvEndTime.setVisibility(View.INVISIBLE);
				if (course.courseImageResID > 0) {
					ivCourseThumb.setImageResource(course.courseImageResID);
				} else {
					Picasso.with(mContext)
							.load("file://" + course.courseImagePath)
							.placeholder(AppCompatResources.getDrawable(mContext, R.drawable.ic_account_circle))
							.into(ivCourseThumb);
				}
				setGrayScale(ivCourseThumb);
				tvTeacher.setText(course.teacherName);
				tvCourseName.setText(course.courseName);
			} else {
				tvEndTime.setVisibility(View.VISIBLE);
				// A recycled view may still carry a gray filter from an earlier bind, so it is
				// cleared first.
				ivCourseThumb.clearColorFilter();
				tvCourseName.setTextColor(mCourseNameColors);
				if (course.isCert) {
					if (course.intRemainTime > 0) {
						if (course.courseImageResID > 0) {
							ivCourseThumb.setImageResource(course.courseImageResID);
						} else {
							Picasso.with(mContext)
									.load("file://" + course.courseImagePath)
									.placeholder(AppCompatResources.getDrawable(mContext, R.drawable.ic_account_circle))
									.into(ivCourseThumb);
						}
						tvTeacher.setText(course.teacherName);
						tvCourseName.setText(course.courseName);
						if (StringUtil.isNotBlank(course.endTime) && StringUtil.isNotBlank(course.remainTime)) {
							// With endTime "E" and remainTime "5", this reads "<end_time>: E
							// <remain_time>: 5<day>". If either value is blank, no_expired is
							// shown instead.
							tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + course.endTime + " " + mContext.getString(R.string.remain_time) + ": " + course.remainTime + mContext.getString(R.string.day));
						} else {
							tvEndTime.setText(R.string.no_expired);
						}
					} else {
						if (course.courseImageResID > 0) {
							ivCourseThumb.setImageResource(course.courseImageResID);
						} else {
							Picasso.with(mContext)
									.load("file://" + course.courseImagePath)
									.placeholder(AppCompatResources.getDrawable(mContext, R.drawable.ic_account_circle))
									.into(ivCourseThumb);
						}
						setGrayScale(ivCourseThumb);
						// An expired certified course gets a gray thumbnail and a light name. Its
						// end text falls back to a blank, not to no_expired.
						tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
						tvTeacher.setText(course.teacherName);
						tvCourseName.setText(course.courseName);
						if (StringUtil.isNotBlank(course.endTime) && StringUtil.isNotBlank(course.remainTime)) {
							tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + course.endTime + " " + mContext.getString(R.string.remain_time) + ": " + course.remainTime + mContext.getString(R.string.day));
						} else {
							tvEndTime.setText("");
						}
					}
				} else {
					// An uncertified course with time remaining is shown exactly like a certified
					// course with time remaining.
					if (course.intRemainTime > 0) {
						if (course.courseImageResID > 0) {
							ivCourseThumb.setImageResource(course.courseImageResID);
						} else {
							Picasso.with(mContext)
									.load("file://" + course.courseImagePath)
									.placeholder(AppCompatResources.getDrawable(mContext, R.drawable.ic_account_circle))
									.into(ivCourseThumb);
						}
						tvTeacher.setText(course.teacherName);
						tvCourseName.setText(course.courseName);
						if (StringUtil.isNotBlank(course.endTime) && StringUtil.isNotBlank(course.remainTime)) {
							tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + course.endTime + " " + mContext.getString(R.string.remain_time) + ": " + course.remainTime + mContext.getString(R.string.day));
						} else {
							tvEndTime.setText(R.string.no_expired);
						}
					} else {
						if (course.courseImageResID > 0) {
							ivCourseThumb.setImageResource(course.courseImageResID);
						} else {
							Picasso.with(mContext)
									.load("file://" + course.courseImagePath)
									.placeholder(AppCompatResources.getDrawable(mContext, R.drawable.ic_account_circle))
									.into(ivCourseThumb);
						}
						setGrayScale(ivCourseThumb);
						tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
						tvTeacher.setText(course.teacherName);
						tvCourseName.setText(course.courseName);
						if (StringUtil.isNotBlank(course.endTime) && StringUtil.isNotBlank(course.remainTime)) {
							// An expired uncertified course shows only the end time, with no
							// remaining-days part.
							tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + course.endTime);
						} else {
							tvEndTime.setText("");
						}
					}
				}
			}
		}
	}

	public interface CourseAdapterListener {
		/**
		 * remainTime receives the course's intRemainTime, and position is the row's current layout
		 * position.
		 */
		void onItemSelectedListener(int position, boolean isCert, int remainTime);

		void onDeleteSelectedListener(int position);
	}
}

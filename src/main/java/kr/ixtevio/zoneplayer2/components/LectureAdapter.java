/*
 * Shows downloaded lectures in a RecyclerView list, one row per ZoneDownloadData, with its name, a
 * duration and expiry line, and a progress bar. The adapter owns a private list that callers fill
 * with setCourseList or updateList and change with addItem, removeItem and move. Each of these
 * except setCourseList sends the matching RecyclerView notification. Row taps and long presses are
 * passed, as the row's current position, to a LectureAdapterListener set through
 * setOnSelectedListener.
 */
package kr.ixtevio.zoneplayer2.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.zoneplayer2.R;

public class LectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for the rows; it is created as an ArrayList in the constructor, which the cast
     * in getCourseList relies on.
     */
    private List<ZoneDownloadData> mLectureList;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * May stay null; the row listeners check it and then do nothing.
     */
    private LectureAdapterListener mListener;

    public LectureAdapter(Context context) {
        super();

        mContext = context;
        mLectureList = new ArrayList<>();

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.row_lecture, parent, false);

        return new ItemBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ItemBaseViewHolder base = (ItemBaseViewHolder) holder;
        base.bind(mLectureList.get(position));

        // Listeners are set again on every bind because row views are recycled. They read
        // holder.getLayoutPosition() when fired rather than the captured position, so a row moved
        // or shifted since binding reports where it is now.
        base.mLayoutLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemSelectedListener(holder.getLayoutPosition());
                }
            }
        });

        base.mLayoutLecture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }

                // Returning true consumes the long press, so the row's click listener does not
                // also fire for the same gesture.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLectureList.size();
    }

    public void setOnSelectedListener(LectureAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Copies the items into the existing list without notifying the view, so use updateList, or
     * notify separately, when rows are already shown.
     */
    public void setCourseList(List<ZoneDownloadData> itemList) {
        mLectureList.clear();
        mLectureList.addAll(itemList);
    }

    public void updateList(List<ZoneDownloadData> itemList) {
        setCourseList(itemList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it skip the
     * RecyclerView notifications.
     */
    public ArrayList<ZoneDownloadData> getCourseList() {
        return (ArrayList<ZoneDownloadData>) mLectureList;
    }

    public ZoneDownloadData getItem(int position) {
        return mLectureList.get(position);
    }

    public void addItem(ZoneDownloadData item) {
        mLectureList.add(item);
        notifyItemInserted(mLectureList.size() - 1);
    }

    /**
     * Positions above the size are clamped to the end. With three items, position 10 becomes 3 and
     * the item is appended; the returned value is where it actually went.
     */
    public int addItem(int position, ZoneDownloadData item) {
        if (position > mLectureList.size()) position = mLectureList.size();
        mLectureList.add(position, item);
        notifyItemInserted(position);
        return position;
    }

    /**
     * Removes the first entry equal to the argument, as found by indexOf, and notifies that single
     * row.
     */
    public void removeItem(ZoneDownloadData item) {
        int position = mLectureList.indexOf(item);
        mLectureList.remove(position);

        notifyItemRemoved(position);
    }

    /**
     * Swaps the two entries. For neighbouring positions, as in a step-by-step drag, this matches
     * the one-step move that notifyItemMoved announces.
     */
    public void move(int from_position, int to_position) {
        Collections.swap(mLectureList, from_position, to_position);
        notifyItemMoved(from_position, to_position);
    }

    public class ItemBaseViewHolder extends RecyclerView.ViewHolder {

        TextView tvLectureName;
        TextView tvDurationEndTime;
        ProgressBar pbProgress;
        public View mLayoutLecture;

        ItemBaseViewHolder(View view) {
            super(view);
            tvLectureName = view.findViewById(R.id.tv_lecture_name);
            tvDurationEndTime = view.findViewById(R.id.tv_duration_end_time);
            pbProgress = view.findViewById(R.id.pb_progress);
            mLayoutLecture = view.findViewById(R.id.row_lecture);
        }

        void bind(ZoneDownloadData zoneData) {
            tvLectureName.setText(zoneData.lectureName);

            // The line is built the same way whether or not isCert is positive. durationTime is
            // parsed as whole seconds and scaled to milliseconds for Lib.millisToText, then joined
            // to the formatted certEndTime, or to the no_expired text when certEndTime is not
            // positive.
            if (zoneData.isCert > 0) {
                long time;
                try {
                    time = Long.parseLong(zoneData.durationTime) * 1000L;

                    if (zoneData.certEndTime > 0) {
                        tvDurationEndTime.setText(Lib.millisToText(time) + " / " + getFormatDate(zoneData.certEndTime));
                    } else {
                        tvDurationEndTime.setText(Lib.millisToText(time) + " / " + mContext.getString(R.string.no_expired));
                    }
                } catch (NumberFormatException e) {
                    if (zoneData.certEndTime > 0) {
                        tvDurationEndTime.setText(getFormatDate(zoneData.certEndTime));
                    } else {
                        tvDurationEndTime.setText(mContext.getString(R.string.no_expired));
                    }
                }
            } else {
                long time;
                try {
                    time = Long.parseLong(zoneData.durationTime) * 1000L;

                    if (zoneData.certEndTime > 0) {
                        tvDurationEndTime.setText(Lib.millisToText(time) + " / " + getFormatDate(zoneData.certEndTime));
                    } else {
                        tvDurationEndTime.setText(Lib.millisToText(time) + " / " + mContext.getString(R.string.no_expired));
                    }
                } catch (NumberFormatException e) {
                    if (zoneData.certEndTime > 0) {
                        tvDurationEndTime.setText(getFormatDate(zoneData.certEndTime));
                    } else {
                        tvDurationEndTime.setText(mContext.getString(R.string.no_expired));
                    }
                }
            }

            pbProgress.setProgress(zoneData.progressRate);
        }
    }

    /**
     * Treats endTime as seconds since the epoch and reads its fields in the device's default time
     * zone.
     */
    private String getFormatDate(long endTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime * 1000L);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, so one is added: month index 0 prints as 01, and day 5
        // prints as 05.
        return String.format("%04d.%02d.%02d", year, (month + 1), day);
    }


    /**
     * Both callbacks receive the row's layout position at the moment of the gesture.
     */
    public interface LectureAdapterListener {
        void onItemSelectedListener(int position);

        void onDeleteSelectedListener(int position);
    }
}

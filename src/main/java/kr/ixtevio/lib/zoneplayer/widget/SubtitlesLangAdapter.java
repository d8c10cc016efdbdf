/*
 * Lists subtitle language names in rows and reports a click with the row's position and name.
 * setSubtitlesList replaces the contents and refreshes the list. getView reuses row views through
 * a binding stored in each view's tag.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.databinding.RowLangBinding;
import kr.ixtevio.lib.zoneplayer.interfaces.SubtitlesLangSelectListener;

/**
 * 자막 언어 목록(row_lang). 줄을 누르면 그 위치와 언어 이름을 리스너에 알린다.
 * 위치는 자막 트랙의 순서와 같다.
 */
public class SubtitlesLangAdapter extends BaseAdapter {
    private final ArrayList<String> mSubtitlesList = new ArrayList<String>();
    private SubtitlesLangSelectListener mListener;
    private final LayoutInflater mInflater;

    public SubtitlesLangAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnSubtitlesLangSelectListener(SubtitlesLangSelectListener listener) {
        mListener = listener;
    }

    /**
     * Copies the names into the adapter's own list, so later changes to the caller's list show up
     * only after the next call. Passing null empties the list.
     */
    public void setSubtitlesList(ArrayList<String> subtitlesList) {
        mSubtitlesList.clear();
        if (subtitlesList != null) {
            mSubtitlesList.addAll(subtitlesList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSubtitlesList.size();
    }

    /**
     * @return 언어 이름, 목록 밖의 위치이면 null (자막이 없을 때 LMS 보고가 이것으로 빈 값을 보낸다)
     */
    @Override
    public String getItem(int position) {
        if (position >= 0 && position < mSubtitlesList.size()) {
            return mSubtitlesList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row stores its binding as its tag, and a reused row reads it back instead of
        // looking up its views again.
        RowLangBinding binding;
        if (convertView == null) {
            binding = RowLangBinding.inflate(mInflater, parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (RowLangBinding) convertView.getTag();
        }

        binding.titleLang.setText(getItem(position));
        // The click listener is set on every bind because a reused row may now stand for a
        // different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectSubtitlesLang(position, getItem(position));
                }
            }
        });
        return convertView;
    }
}

package kr.ixtevio.lib.zoneplayer.gui.video.mod.subtitle;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Base2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.widget.StrokeTextView;
import kr.ixtevio.lib.zoneplayer.widget.SubtitlesLangAdapter;

/**
 * Subtitle views of the player: the caption text (subtitles_view), the subtitles row of the more
 * menu with the current language title, and the subtitles popup (popup_subtitles) with the on/off
 * switch and the language list. The activity shows the popup and fills the language list.
 */
public class SubtitleMod extends UiMod {
	
	private StrokeTextView subtitles_view;
	
	private View view_subtitles_above;
	private View layout_subtitles;
	private TextView tv_subtitles_title;
	
	private View popup_subtitles;
	private Switch sw_subtitles_on_off;
	private ListView list_subtitles_lang;
	private SubtitlesLangAdapter subtitlesAdapter;
	
	private View moreMenu;
	
	/**
	 * True once a subtitle track reported usable subtitles; gates scheduling, the subtitles menu
	 * and the caption's placement.
	 */
	private boolean isExistSubtitles = false;
	
	/**
	 * The data last passed to setTvSubtitlesTitle, so the title follows the language list when it
	 * is filled after parsing.
	 */
	private ZonePlayerData titleData = null;
	
	/**
	 * moreMenu must be set before initView, which looks up the menu rows in it.
	 */
	public SubtitleMod(Base2Activity act, View moreMenu) {
		super(act);
		this.moreMenu = moreMenu;
		initView();
	}
	
	private void initView(){
		// The caption lives in the activity layout. The subtitles row and its divider are in
		// moreMenu.
		subtitles_view = findViewById(R.id.subtitles_view);
		
		view_subtitles_above = moreMenu.findViewById(R.id.view_subtitles_above);
		layout_subtitles = moreMenu.findViewById(R.id.layout_subtitles);
		tv_subtitles_title = (TextView) moreMenu.findViewById(R.id.tv_subtitles_title);
		
		// Hidden until SubtitlesInitTask finds usable subtitles.
		view_subtitles_above.setVisibility(View.GONE);
		layout_subtitles.setVisibility(View.GONE);
		
		// The popup is inflated without a parent, so its root layout_ attributes are dropped. The
		// activity decides where to show it.
		popup_subtitles = LayoutInflater.from(activity).inflate(R.layout.popup_subtitles, null);
		
		sw_subtitles_on_off = (Switch) popup_subtitles.findViewById(R.id.sw_subtitles_on_off);
		// Set before the listener is attached, so loading the saved state writes nothing back.
		sw_subtitles_on_off.setChecked(ConfigurationManager.getUseSubtitles(activity.getApplicationContext()));
		sw_subtitles_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is saved first so the rescheduling below sees the new value.
				ConfigurationManager.setUseSubtitles(activity.getApplicationContext(), isChecked);
				// Shows or hides the caption by the new setting (only while subtitles exist).
				activity.scheduleSubtitleListener();
			}
		});
		
		subtitlesAdapter = new SubtitlesLangAdapter(activity);
		// Every change of the language list reapplies the title with the last data. Before the
		// first setTvSubtitlesTitle this does nothing.
		subtitlesAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (titleData != null) {
					setTvSubtitlesTitle(titleData);
				}
			}
		});
		
		list_subtitles_lang = (ListView) popup_subtitles.findViewById(R.id.list_subtitles_lang);
		list_subtitles_lang.setAdapter(subtitlesAdapter);
	}
	
	public StrokeTextView getStrokeTextView() {
		return subtitles_view;
	}
	
	/**
	 * Shows the title of the selected language (data.subtitlesIndex): the language list's entry
	 * when it has one, else the title in the player data, else nothing.
	 */
	public void setTvSubtitlesTitle(ZonePlayerData data) {
		titleData = data;
		
		int index = data.subtitlesIndex;
		// The adapter's title wins. The player data's title is used only when that title is blank
		// and index lies within arrayListSubtitles, so -1 or a too-large index skips it.
		String title = subtitlesAdapter.getItem(index);
		if (StringUtil.isBlank(title) && data.arrayListSubtitles != null
				&& index >= 0 && index < data.arrayListSubtitles.size()) {
			title = data.arrayListSubtitles.get(index).subtitlesTitle;
		}
		
		// A missing title clears the text instead of showing "null".
		tv_subtitles_title.setText(title != null ? title : "");
	}
	
	public View getSubtitlesAboveView() {
		return view_subtitles_above;
	}
	
	public View getLayoutSubtitles() {
		return layout_subtitles;
	}
	
	public boolean getExistSubtitles() {
		return isExistSubtitles;
	}
	
	public void setExistSubtitles(boolean isExist) {
		// This only sets the flag. It shows or hides no view.
		this.isExistSubtitles = isExist;
	}
	
	public View getSubtitlesView() {
		return popup_subtitles;
	}
	
	public SubtitlesLangAdapter getSubtitlesAdapter() {
		return subtitlesAdapter;
	}
}

/*
 * Shows an audio-track row in the more-menu and lets the user switch tracks from a dialog.
 * prepare() hides the row, reads the player's available tracks, and shows the row only when there
 * is more than one track and one is selected. Tapping the row opens a single-choice dialog.
 * Picking an entry switches the player's track and updates the row's title.
 */
package kr.ixtevio.lib.zoneplayer.gui.video.mod.audio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.video.activity.Base2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.mod.UiMod;
import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;
import kr.ixtevio.lib.zoneplayer.service.player.needs.TrackData;

public class AudioMod extends UiMod {
	
	private View view_audio_above;
	private View layout_audios;
	private TextView tv_audio_title;
	
	private View moreMenu;
	
	/**
	 * Set only by prepare(); enableAudio() shows the row only while this is true.
	 */
	private boolean isEnable = false;
	
	private List<TrackData> AUDIO_LISST = null;
	
	
	public AudioMod(Base2Activity act, View moreMenu) {
		super(act);
		this.moreMenu = moreMenu;
		initView();
	}
	
	private void initView(){		
		view_audio_above = moreMenu.findViewById(R.id.view_audio_above);
		layout_audios = moreMenu.findViewById(R.id.layout_audios);
		tv_audio_title = (TextView) moreMenu.findViewById(R.id.tv_audio_title);	
		
		layout_audios.setOnClickListener(v->{
			showDialog();
		});
	}
	
	public void prepare(){
		isEnable = false;
		
		disableAudio();
		
		
		
		
		DogPlayer player = activity.getPlayer();
		// Calls the player without a null check, so prepare() needs a player to exist.
		AUDIO_LISST = player.getAvailableAudioTracks();
		
		if(AUDIO_LISST.size() > 1){		
			TrackData initTrack = player.getSelectedAudioTrack();
			if(initTrack != null){
				isEnable = true;
				tv_audio_title.setText(initTrack.displayName());
				enableAudio();
			}
		}
	}
	
	public void enableAudio(){
		if(isEnable){
			view_audio_above.setVisibility(View.VISIBLE);
			layout_audios.setVisibility(View.VISIBLE);
		}
	}
	
	public void disableAudio(){
		view_audio_above.setVisibility(View.GONE);
		layout_audios.setVisibility(View.GONE);
	}
	
	
	
	private void selectAudio(int index){
		// Out-of-range or missing list input is ignored, and no track is switched.
		if(AUDIO_LISST == null || index >= AUDIO_LISST.size() || index < 0 ) return;
		
		TrackData track = AUDIO_LISST.get(index);
		DogPlayer player = activity.getPlayer();
		
		if(track != null){
			player.selectAudioTrack(track);		
			tv_audio_title.setText(track.displayName());
		}
	}
	
	
	private void showDialog(){
		TrackData selectedTrack = activity.getPlayer().getSelectedAudioTrack();
		// The dialog opens only when tracks are known and the player reports a selected track.
		if(AUDIO_LISST == null || AUDIO_LISST.size() <= 0 || selectedTrack == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("화질");		
		
		builder.setSingleChoiceItems(
				list2Array(AUDIO_LISST), 
				index(selectedTrack),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// The index is bounds-checked again against the list as it is when the
						// user taps.
						if(which < 0 || which >= AUDIO_LISST.size()) return;
						
						selectAudio(which);						
					}
				});
		
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {							
				dialog.dismiss();							
			}
		});
		
		AlertDialog dialog = builder.create();
		// Tapping outside or pressing back does not close the dialog; only a choice or the button
		// does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private String[] list2Array(List<TrackData> list){
		String[] array = new String[list.size()];
		for(int i=0; i < list.size(); i++){
			// Dialog entries use toString(), while the row title uses displayName().
			array[i] = list.get(i).toString();
		}
		
		return array;
	}
	
	private int index(TrackData track){
		if(AUDIO_LISST == null || AUDIO_LISST.size() <= 0 || track == null) return -1;
		
		for(int i=0; i < AUDIO_LISST.size(); i++){
			
			if(track.equals(AUDIO_LISST.get(i))) return i;
		}
		
		return -1;		
	}
}

/*
 * Runs the AppIntro slide guide. A welcome slide is added only until the guide has been completed
 * once, and the permission and final slides are always shown. Done saves IS_GUIDE and opens
 * MainActivity, while Skip only closes the guide. When the storage permissions from IntroActivity
 * are not granted, AppIntro is asked to request them at a given slide.
 */
package kr.ixtevio.zoneplayer2;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.ixtevio.zoneplayer2.utils.PreferenceUtil;

public class GuideActivity extends AppIntro {


	public GuideActivity() {
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Instead of fragments, you can also use our default slide
		// Just set a title, description, background and image. AppIntro will do the rest.
		boolean isGuide = PreferenceUtil.getInstance(getApplicationContext()).getBoolean(AppInterface.PreferenceKey.IS_GUIDE, false);
		// IS_GUIDE defaults to false, so a first run shows three slides; after Done has saved it,
		// the guide shows two.
		if(!isGuide) {
			SliderPage sliderPage2 = new SliderPage();
			sliderPage2.setTitle("존플레이어 2.0 시작");
			sliderPage2.setDescription("모바일 강의를 스트리밍 또는 다운로드해서 시청할 수 있습니다.");
			sliderPage2.setImageDrawable(R.drawable.img_compass);
			sliderPage2.setBgDrawable(R.color.gray_800);
			addSlide(AppIntroFragment.newInstance(sliderPage2));
		}

		SliderPage sliderPage = new SliderPage();
		sliderPage.setTitle("필요 권한 허용");
		sliderPage.setDescription("서비스 이용을 위해 다음 화면에서 권한 허용이 필요합니다.\n" + "- 기기 사진, 미디어, 파일 액세스: 학습 강의 다운로드를 위해 미디어 접근이 필요합니다.");
		sliderPage.setImageDrawable(R.drawable.img_switch);
		sliderPage.setBgDrawable(R.color.indigo_400);
		addSlide(AppIntroFragment.newInstance(sliderPage));

		SliderPage nowPage = new SliderPage();
		nowPage.setTitle("플레이어를 시작합니다");
		nowPage.setDescription("완료 버튼을 선택하세요.");
		nowPage.setImageDrawable(R.drawable.img_switch);
		nowPage.setBgDrawable(R.color.deep_purple_400);
		addSlide(AppIntroFragment.newInstance(nowPage));

		setSkipText("닫기");

		// Starts from an empty array and appends the storage permissions; the slide number sets which
		// slide asks for them.
		if(!IntroActivity.checkPermissionWES(getApplicationContext())) {
			String[] permission = new String[0x0];
			String[] pString = IntroActivity.getPermissionsArrayWES();
			List<String> list = new ArrayList<>(Arrays.asList(permission));
			list.addAll(new ArrayList<>(Arrays.asList(pString)));
			// The slide number equals the slide count: with isGuide true, two slides and 2; with
			// it false, three slides and 3. The request is therefore tied to the final slide in
			// either layout.
			askForPermissions(list.toArray(new String[list.size()]), isGuide ? 0x0002 : 0x0003);
		}


	}

	@Override
	public void onSkipPressed(Fragment currentFragment) {
		super.onSkipPressed(currentFragment);
		// Skipping does not set IS_GUIDE, so the welcome slide appears again the next time the
		// guide opens.
		finish();
	}

	@Override
	public void onDonePressed(Fragment currentFragment) {
		super.onDonePressed(currentFragment);
		finish();
		// The flag is saved before MainActivity starts, so later visits to the guide leave out the
		// welcome slide.
		PreferenceUtil.getInstance(getApplicationContext()).putBoolean(AppInterface.PreferenceKey.IS_GUIDE, true);
		startMainActivity();
	}

	@Override
	public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
		super.onSlideChanged(oldFragment, newFragment);
	}

	/**
	 * Opens the main screen with a fade transition and closes the guide.
	 */
	void startMainActivity() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
}

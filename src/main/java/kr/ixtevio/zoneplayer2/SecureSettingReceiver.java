/*
 * Turns capture and Miracast permission on or off in ConfigurationManager in response to
 * broadcasts. An action ending in RCEvent_Started enables both settings and one ending in
 * RCEvent_Stopped disables both. Any other action changes nothing.
 */
package kr.ixtevio.zoneplayer2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.util.StringUtil;

/**
 * 보안설정 Receiver
 */
public class SecureSettingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// The received action is logged only when debug mode is on.
		if(ConfigurationManager.getDebug(context)) {
			Lib.log(intent.getAction());
		}

		//보안설정
		if(StringUtil.equals(intent.getAction(), "net.koino.anysupportMobile.RCEvent_Started")) {
			//텍스트화면캡쳐, 미러캐스트, 제어 실행
			ConfigurationManager.setAllowCapture(context, true);
			ConfigurationManager.setAllowMiracast(context, true);
		} else if(StringUtil.equals(intent.getAction(), "net.koino.anysupportMobile.RCEvent_Stopped")) {
			//제한된 텍스트 화면 캡쳐, 미러캐스트, 제어 중단
			ConfigurationManager.setAllowCapture(context, false);
			ConfigurationManager.setAllowMiracast(context, false);
		}
	}

}

/*
 * Contract for the parsers that IntentDataParser returns; most methods build ZonePlayerData from a
 * launch URI, a download record or request contents, while parseIntentData returns a plain Object.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata;

import android.net.Uri;

import kr.ixtevio.lib.zoneplayer.data.playerdata.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;

public interface IntentDataParserImpl {

    ZonePlayerData parsePlayData(Uri uri);

    ZonePlayerData parseDownloadPlayData(ZoneDownloadData zoneDownloadData);

    Object parseIntentData();

    ZonePlayerData parseRequestContents(String contents);

    ZonePlayerData parseRequestContents(String requestContentsUrl, String postParam);

}

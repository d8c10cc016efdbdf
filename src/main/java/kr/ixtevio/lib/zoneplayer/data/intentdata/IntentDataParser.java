/*
 * Creates the IntentDataParserImpl that matches the custom version type in PlayerSettings: KG
 * yields IntentDataParserKg and every other type yields IntentDataParserNormal. The three
 * overloads mirror the parsers' three constructors, so the caller decides whether the parser also
 * gets an intent and a listener.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata;

import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.zoneplayer.data.intentdata.kg.IntentDataParserKg;
import kr.ixtevio.lib.zoneplayer.data.intentdata.normal.IntentDataParserNormal;
import kr.ixtevio.lib.zoneplayer.service.settings.PlayerSettings;

public class IntentDataParser {

    public static IntentDataParserImpl instance(Context context) {
        // The type is read again on every call, so a parser made after the setting changes follows
        // the new type.
        switch (PlayerSettings.instance().getCustomVersionType()) {
            case KG:
                return new IntentDataParserKg(context);
            default:
                return new IntentDataParserNormal(context);
        }

    }

    public static IntentDataParserImpl instance(Context context, Intent intent) {
        switch (PlayerSettings.instance().getCustomVersionType()) {
            case KG:
                return new IntentDataParserKg(context, intent);
            default:
                return new IntentDataParserNormal(context, intent);
        }
    }

    public static IntentDataParserImpl instance(Context context, Intent intent, IntentDataParserListener listener) {
        switch (PlayerSettings.instance().getCustomVersionType()) {
            case KG:
                return new IntentDataParserKg(context, intent, listener);
            default:
                return new IntentDataParserNormal(context, intent, listener);
        }
    }

}

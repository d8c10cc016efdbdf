/*
 * Callback through which a parser reports a failure by error code, optionally with a message.
 */
package kr.ixtevio.lib.zoneplayer.data.intentdata;

public interface IntentDataParserListener {

    void onParseFail(int errorCode);

    void onParseMessage(int errorCode, String message);
}

package kr.ixtevio.lib.zoneplayer.data;

import android.content.Context;

import java.util.HashMap;

import kr.ixtevio.lib.zoneplayer.gui.download.LMSDBHelper;

/**
 * LMS reports that could not be sent, read from and removed from the store LMSDBHelper keeps.
 * Every call runs on the caller's thread, and the callback is called before get returns.
 */
public class LMSProvider extends BaseProvider {
    private final Context context;

    public LMSProvider(Context context) {
        this.context = context;
    }

    /**
     * filter maps column names to the values they must equal; null lists every stored report.
     */
    public void get(HashMap<String, String> filter, ProviderCallback<LMSDTO> callback) {
        LMSDBHelper.with(context).select(filter, callback);
    }

    /**
     * args[0] is a course id: lists the reports of that course. No args lists every report.
     */
    public void get(ProviderCallback<LMSDTO> callback, String... args) {
        // Only args[0] is used, and any further args are ignored.
        LMSDBHelper.with(context).select(callback, args);
    }

    /**
     * Removes the stored report by its lmsID; returns the number of rows removed.
     */
    public int delete(LMSDTO lmsDTO) {
        // Matched by lmsID alone, so the DTO should come from get, which sets lmsID to the row id.
        return LMSDBHelper.with(context).delete(lmsDTO);
    }
}

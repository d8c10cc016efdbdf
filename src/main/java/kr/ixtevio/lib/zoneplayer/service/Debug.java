/*
 * Reports whether the app is debuggable by testing the FLAG_DEBUGGABLE bit of its ApplicationInfo
 * flags.
 */
package kr.ixtevio.lib.zoneplayer.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Debug {
	public static boolean isDebugable (Context context)
	{
		return (0 != (context.getApplicationInfo ().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}

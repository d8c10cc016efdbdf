/*
 * Scans the app's own APK for classes whose names start with a prefix and loads each without
 * initializing it. Each Fragment subclass is logged, at error level when it has no public
 * no-argument constructor and at verbose level otherwise. Results are only logged; nothing is
 * returned, and any failure opening the APK skips the scan.
 */
package pellabex.android.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;

import dalvik.system.DexFile;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

public class FindFragmentClass {
    private static final String TAG = "FindFragmentClass";

    public static void findFragmentClass(Context context, String packageName) {
        try {

            String apkPath = context.getApplicationInfo().sourceDir;
            DexFile dexFile = new DexFile(apkPath);
            Class<?> fragmentClass = Fragment.class;

            Enumeration<String> apkClassNames = dexFile.entries();

            while (apkClassNames.hasMoreElements()) {
                String className = apkClassNames.nextElement();
                // A plain prefix test, so "a.b" also matches names such as "a.bc.X".
                if (className.startsWith(packageName)) {
                    try {
                        // Passing false skips static initializers, so the check runs none of the
                        // class's code.
                        Class<?> clazz = Class.forName(className, false, context.getClassLoader());
                        if (fragmentClass.isAssignableFrom(clazz)) {
                            boolean noDefaultConstructor = true;
                            // getConstructors lists public constructors only, and the parameter
                            // count is checked only from API 26; below that every Fragment
                            // subclass is reported as lacking a default constructor.
                            for (Constructor<?> constructor : clazz.getConstructors()) {
                                if (Build.VERSION.SDK_INT >= 26 && constructor.getParameterCount() == 0) {
                                    noDefaultConstructor = false;
                                    break;
                                }
                            }
                            if (noDefaultConstructor) {
                                Log.e(TAG, "Found Fragment subclass without default constructor: " + className);
                            } else {
                                Log.v(TAG, "Found Fragment subclass with default constructor: " + className);
                            }
                        }

                    } catch (ClassNotFoundException | NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                }
            }
            dexFile.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }


    }
}

/*
 * Null-tolerant string helpers where null, empty, whitespace-only and the literal text "null" all
 * count as blank; most methods check isNotBlank first and fall back to false, "", null or the
 * input.
 */
package kr.ixtevio.lib.util;

/**
 * Description: Utility class <code>java</code>
 */

public class StringUtil {

    /**
     * <p>Checks if a String is null, empty (""), whitespace only or "null".</p>
     */
    public static boolean isBlank(String string) {
        return(!isNotBlank(string));
    }

    public static boolean isNotBlank(String string) {
        // The "null" text is compared untrimmed, so " null" is not blank.
        return (string != null && string.trim().length() > 0 && !string.equals("null"));
    }

    public static boolean equals(String string1, String string2) {
        // Both sides are trimmed, so "ab " equals " ab"; null only equals null.
        return (string1 == null && string2 == null) || (string1 != null && string2 != null && string1.trim().equals(string2.trim()));
    }

    /**
     * <p>Check if a String starts with a specified prefix.</p>
     */
    public static boolean startsWith(String string, String prefix) {
        return (isNotBlank(string) && isNotBlank(prefix) && string.startsWith(prefix));
    }

    /**
     * <p>Checks if String contains a search String.</p>
     */
    public static boolean contains(String string, String searchString) {
        return (isNotBlank(string) && isNotBlank(searchString) && string.contains(searchString));
    }
    /**
     * A blank str gives "", else every literal occurrence of searchChars is replaced.
     */
    public static String replaceChars(String str, String searchChars, String replaceChars) {
        return isNotBlank(str) ? str.replace(searchChars, replaceChars) : "";
    }

    public static boolean endsWith(String string, String suffix) {
        return (isNotBlank(string) && isNotBlank(suffix) && string.endsWith(suffix));
    }

    /**
     * Returns "", not the input, when the suffix is absent; ("song.mp3", ".mp3") gives "song".
     */
    public static String removeEnd(String string, String remove) {
        if (isNotBlank(string) && isNotBlank(remove) && endsWith(string, remove))
            return string.substring(0, string.length() - remove.length());
        return "";
    }

    public static String lowerCase(String str) {
        return isNotBlank(str) ? str.toLowerCase() : "";
    }

    /**
     * A blank separator gives "", while a blank str or an absent separator gives null; ("a/b/c",
     * "/") gives "c".
     */
    public static String substringAfterLast(String str, String separator) {
        if (isBlank(separator))
            return "";
		if (isNotBlank(str)) {
			int pos = str.lastIndexOf(separator);
			if (pos > -1) {
				return str.substring(pos + separator.length());
			}
		}
		return null;
	}

    public static String substringBeforeLast(String str, String separator) {
        if (isBlank(separator))
            return str;
        if (isNotBlank(str)) {
            int pos = str.lastIndexOf(separator);
            if (pos > -1)
                return str.substring(0, pos);
        }
        return str;
    }


    /**
     * Each separator is tried against the original str, and the first cut that differs after
     * trimming wins, so ("a.b-c", "-", ".") gives "a.b".
     */
    public static String substringBeforeLast(String str, String... separators) {
        String result = str;
        for (String separator : separators) {
            result = substringBeforeLast(str, separator);
            if (!equals(result, str))
                break;
        }
        return result;
    }

    /**
     * <p>Get file extension without the '.'.</p>
     */
    public static String getExtension(String filepath) {
        // A trailing dot leaves a blank result and returns null; with no dot lastIndexOf gives -1,
        // so the whole path comes back.
        String extension = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length());
        if (isBlank(extension))
            return null;
        return extension;
    }
}

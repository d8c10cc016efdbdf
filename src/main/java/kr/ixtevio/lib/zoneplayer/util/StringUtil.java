/*
 * Gives this package its own name for the shared string helpers, unchanged.
 */
package kr.ixtevio.lib.zoneplayer.util;

public class StringUtil extends kr.ixtevio.lib.util.StringUtil{

}

/*
 * An empty class with no members; it defines no request codes.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class RequestCode {
}

/*
 * DatabaseManager9 synchronizes its singleton access on this empty class.
 */
package kr.ixtevio.lib.zoneplayer.service.database9;

public class DB9Lock {
}

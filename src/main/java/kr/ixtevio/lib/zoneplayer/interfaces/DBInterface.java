package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Marks the table helpers over lms_data.db (DBHelper and its subclasses).
 */
public interface DBInterface {
}

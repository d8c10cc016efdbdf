package kr.ixtevio.lib.zoneplayer.service.database;

/*! @brief 순서
 * @ingroup ContentsDatabase
 */
public enum ORDER {
	/**
	 * Sort direction passed to queries such as getDownloadedItem.
	 */
	ASC,DESC
}

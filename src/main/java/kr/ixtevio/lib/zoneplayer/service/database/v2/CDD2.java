/*
 * Column-name constants for the version-2 schema, added to those from CDD; the v2 helpers
 * implement this interface to use them in their table SQL.
 */
package kr.ixtevio.lib.zoneplayer.service.database.v2;

import kr.ixtevio.lib.zoneplayer.service.database.CDD;

interface CDD2 extends CDD {
    public final static String FLAG = "flag";
    public final static String TCD = "tcd";

    public final static String ON_STUDY = "on_study";

    public final static String INDEX_STRING = "index_string";

    public String REQ_VERSION = "req_version";

}

package kr.ixtevio.lib.zoneplayer.data;

/**
 * One row of site_info: the fields are filled by column position (site_id, site_name, site_info,
 * site_image_path, site_seq). siteSeq is the order of the site in the storage box.
 */
public class SiteInfoData {
    public String siteID;
    public String siteName;
    public String siteInfo;
    public String siteImagePath;
    /**
     * Filled by position, so a column added before site_seq would shift every field after it.
     */
    public int siteSeq;
}

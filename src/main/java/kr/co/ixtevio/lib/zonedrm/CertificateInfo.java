package kr.co.ixtevio.lib.zonedrm;

/**
 * Terms of a loaded certificate as the native library reports them. Dates are in seconds.
 */
public class CertificateInfo {
	/**
	 * Every field is zero until the native library fills it in.
	 */
	public long createDate;
	public int accessWay1;
	public int accessWay2;
	public int accessWay3;
	public int accessWay4;
	public long startDate;
	public long endDate;
	public long maxPlayCount;
	public long curPlayCount;

	public CertificateInfo() {
	}
}

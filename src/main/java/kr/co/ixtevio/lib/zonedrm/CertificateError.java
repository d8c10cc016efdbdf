/*
 * Holds the outcome of a certificate download as a business code, a secondary error number and a
 * message; isError treats a nonzero value in either code as an error, and the no-argument
 * constructor gives a non-error.
 */
package kr.co.ixtevio.lib.zonedrm;

public class CertificateError {
	private int bizNo;
	private int errorNo;
	private String errorMsg;

	public CertificateError(){
		this.bizNo = 0;
		this.errorNo = 0;
		this.errorMsg = null;
	}

	public CertificateError(int bizNo, int errorNo, String errorMsg){
		this.bizNo = bizNo;
		this.errorNo = errorNo;
		this.errorMsg = errorMsg;
	}

	public boolean isError(){
		if(this.bizNo!=0 || this.errorNo!=0) return true;
		else return false;
	}

	public int getBizNo(){
		return this.bizNo;
	}
	public int getErrorNo(){
		return this.errorNo;
	}
	public String getErrorMsg(){
		return this.errorMsg;
	}

}

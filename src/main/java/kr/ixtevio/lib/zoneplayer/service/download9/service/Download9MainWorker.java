/*
 * Top-level module that Download9Worker runs. After the base stop check it picks one sub-module
 * from rd.isCert: 1 or 6 fetch a certificate, 2 or 7 build one, and any other value treats the
 * item as a plain file. It then runs the last-step module only if that sub-module succeeded.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service;

import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.last.Dn9MainLastStepWorker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.main.Dn9MainBuildCertificationWorker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.main.Dn9MainGetCertificationWorker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.main.Dn9MainNormalFileWorker;

public class Download9MainWorker extends Download9Mod {
	public Download9MainWorker(Download9Worker worker) {
		super(worker);
	}

	@Override
	public Download9Result fork() {
		Download9Result result = super.fork();
		if(isFail(result))
			return result;

		//======> 정상 동작
		// 단순파일
		// 컨텐츠파일
		// 인증서(신규)
		// 인증서(갱신)
		if(rd.isCert == 1 || rd.isCert == 6) {
			// 인증서를 받는 경우
			result = new Dn9MainGetCertificationWorker(worker).fork();
		} else if(rd.isCert == 2 || rd.isCert == 7) {
			// 인증서를 생성하는 경우
			result = new Dn9MainBuildCertificationWorker(worker).fork();
		} else {
			// 일반파일인 경우
			result = new Dn9MainNormalFileWorker(worker).fork();
		}
		// A failure here skips post-processing and is returned unchanged.
		if(isFail(result))
			return result;

		// 후처리
		result = new Dn9MainLastStepWorker(worker).fork();
		return result;
	}

	@Override
	public void close() {

	}
}

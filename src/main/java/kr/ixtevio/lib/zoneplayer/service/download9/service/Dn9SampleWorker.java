/*
 * Minimal module: its fork runs the base stop check, checks once more whether the worker was
 * stopped and returns the first failure it finds; close has nothing to release.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service;

import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;

public class Dn9SampleWorker extends Download9Mod {
    public Dn9SampleWorker(Download9Worker worker) {
        super(worker);
    }

    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if(isFail(result))
            return result;

        //======> 정상 동작
        result = isStopped();
        if(isFail(result))
            return result;

        return null;
    }

    @Override
    public void close() {

    }
}

package kr.ixtevio.lib.zoneplayer.service.player;

/**
 * One-off player events. CONTINUE_TIME_DIALOG carries the time to resume from; it is stored on the
 * constant itself, so it holds the value of the latest event.
 */
public enum DogPlayerEvent {
    DETECT_CAPTURE,         // 캡쳐 프로그램 감지
    CANCEL_DETECT_CAPTURE,  // 캡쳐 프로그램 감지 해제
    CONTINUE_TIME_DIALOG;   // 이어보기 확인 대화상자

    /**
     * Enum constants are singletons, so a later setContinueTime overwrites the value that an event
     * still waiting in a queue will read.
     */
    private long continueTime;

    public void setContinueTime(long continueTime) {
        this.continueTime = continueTime;
    }

    public long getContinueTime() {
        return continueTime;
    }
}

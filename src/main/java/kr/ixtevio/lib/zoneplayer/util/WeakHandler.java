package kr.ixtevio.lib.zoneplayer.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 소유자를 약하게 잡는 Handler: 대기 중인 메시지가 소유자(Activity 등)를 붙잡아 두지 않는다.
 * 만든 스레드의 루퍼에서 동작한다.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        // Returns null once the owner has been collected, so callers must check before using it.
        return mOwner.get();
    }
}

/*
 * Wraps a private handler so that callers send and remove messages by HandlerType instead of by
 * raw integer codes. Outgoing types become message what values through getValue. Incoming what
 * values are mapped back through HandlerTypeNames.getHandler before the listener given to the
 * constructor receives them. Runnables posted here are queued on the same handler as the typed
 * messages.
 */
package kr.ixtevio.lib.zoneplayer.service.handler;

import android.os.Message;

import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class DogPlayerHandler {

	private PrivateHandler handler;
	private DogPlayerHandlerListener dogPlayerHandlerListener;

	public DogPlayerHandler(DogPlayerHandlerListener dogPlayerHandlerListener) {
		handler = new PrivateHandler(this);
		this.dogPlayerHandlerListener = dogPlayerHandlerListener;
	}

	public boolean sendEmptyMessage(HandlerType handlerType) {
		return this.handler.sendEmptyMessage(handlerType.getValue());
	}

	public boolean post(Runnable r) {
		return this.handler.post(r);
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return this.handler.postDelayed(r, delayMillis);
	}

	public Message obtainMessage(HandlerType handlerType) {
		return this.handler.obtainMessage(handlerType.getValue());
	}

	public void removeMessages(HandlerType handlerType) {
		this.handler.removeMessages(handlerType.getValue());
	}

	/**
	 * The int delay is widened to long for the underlying handler call.
	 */
	public boolean sendMessageDelayed(Message msg, int delayMillis) {
		return this.handler.sendMessageDelayed(msg, delayMillis);
	}

	public boolean sendEmptyMessageDelayed(HandlerType handlerType, long delayMillis) {
		return this.handler.sendEmptyMessageDelayed(handlerType.getValue(), delayMillis);
	}

	private class PrivateHandler extends WeakHandler<DogPlayerHandler> {

		PrivateHandler(DogPlayerHandler owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			DogPlayerHandler dogPlayerHandler = getOwner();
			HandlerType handlerType = HandlerTypeNames.getHandler(msg.what);
			// When no listener is set, messages are still taken off the queue and then dropped.
			if (dogPlayerHandler.dogPlayerHandlerListener != null) {
				// Passing the inner handler lets the listener queue follow-up messages on the same
				// queue.
				dogPlayerHandler.dogPlayerHandlerListener.handleMessage(handlerType, msg, this);
			}
		}
	}

	public interface DogPlayerHandlerListener {
		void handleMessage(HandlerType handlerType, Message msg, WeakHandler handler);
	};

}

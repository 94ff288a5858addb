/*
 * A static registry keyed by handler id, guarded by locking the map itself. Lookups and copies
 * happen under the lock, while handlers are called outside it. A handler may therefore register,
 * unregister or send from inside handleMessage without deadlock or a concurrent-modification
 * error.
 */
package com.sytadex.framework.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process message bus between the service, the panels and the settings screens (not
 * analytics). Each handler registers under its own id; a message is handed to the handler at once,
 * on the caller's thread.
 */
public final class StatisticsAgent {

	/** A party on the bus, reached under the id it gives. */
	public interface MessageHandler {
		long getMessageHandlerId();

		boolean handleMessage(Object sender, int msgId, int param, Object... objs);
	}

	/**
	 * LinkedHashMap keeps registration order, which is the broadcast order; replacing a handler
	 * under an existing id keeps that id's original position.
	 */
	private static final Map<Long, MessageHandler> HANDLERS = new LinkedHashMap<Long, MessageHandler>();

	private StatisticsAgent() {
	}

	/** Registers the handler under its id, in place of any handler registered there before. */
	public static void registerHandler(MessageHandler handler) {
		synchronized (HANDLERS) {
			HANDLERS.put(handler.getMessageHandlerId(), handler);
		}
	}

	/** Removes the handler, if it is still the one registered under its id. */
	public static void unregisterHandler(MessageHandler handler) {
		synchronized (HANDLERS) {
			Long id = handler.getMessageHandlerId();
			// An identity check, so a handler that was replaced under its id can't remove its
			// replacement.
			if (HANDLERS.get(id) == handler) {
				HANDLERS.remove(id);
			}
		}
	}

	/** Hands the message to the handler registered under handlerId; returns its answer, or false if none is registered. */
	public static boolean sendMessage(long handlerId, Object sender, int msgId, int param, Object... objs) {
		MessageHandler handler;
		synchronized (HANDLERS) {
			handler = HANDLERS.get(handlerId);
		}
		return handler != null && handler.handleMessage(sender, msgId, param, objs);
	}

	/** Hands the message to every registered handler. */
	public static void broadcastMessage(Object sender, int msgId, int param, Object... objs) {
		List<MessageHandler> handlers;
		synchronized (HANDLERS) {
			// A snapshot: handlers registered during the broadcast get nothing, and one removed
			// during it may still be called.
			handlers = new ArrayList<MessageHandler>(HANDLERS.values());
		}
		for (MessageHandler handler : handlers) {
			handler.handleMessage(sender, msgId, param, objs);
		}
	}
}

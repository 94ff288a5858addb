/*
 * Checks StatisticsAgent's routing with two recording handlers, of ids 4 and 7. A targeted send
 * reaches only the handler with that id, before the call returns, and returns that handler's
 * answer. A broadcast reaches every registered handler. Unregistering goes by instance, not by id.
 * tearDown removes both handlers, so the agent's static registry holds neither of them for other
 * tests.
 */
package com.sytadex.framework.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsAgentTest {

	/**
	 * Logs each message as msgId:param and returns a fixed answer, so the test can tell whose
	 * answer sendMessage passed back.
	 */
	private static class Recorder implements StatisticsAgent.MessageHandler {
		final long id;
		final boolean answer;
		final List<String> got = new ArrayList<String>();
		Object[] lastObjs;

		Recorder(long id, boolean answer) {
			this.id = id;
			this.answer = answer;
		}

		public long getMessageHandlerId() {
			return id;
		}

		public boolean handleMessage(Object sender, int msgId, int param, Object... objs) {
			got.add(msgId + ":" + param);
			lastObjs = objs;
			return answer;
		}
	}

	private final Recorder main = new Recorder(4, false);
	private final Recorder cells = new Recorder(7, true);

	@After
	public void tearDown() {
		StatisticsAgent.unregisterHandler(main);
		StatisticsAgent.unregisterHandler(cells);
	}

	@Test
	public void sendReachesOnlyItsHandlerAtOnceAndBroadcastReachesAllUntilUnregistered() {
		StatisticsAgent.registerHandler(main);
		StatisticsAgent.registerHandler(cells);

		// Targeted: delivered before the call returns, with the handler's answer.
		assertTrue(StatisticsAgent.sendMessage(7, this, 203, -1));
		// main answers false, so this false shows that the result comes from the handler, not
		// merely from delivery.
		assertFalse(StatisticsAgent.sendMessage(4, this, 32, 2, Integer.valueOf(9)));
		assertEquals("[203:-1]", cells.got.toString());
		assertEquals("[32:2]", main.got.toString());
		assertArrayEquals(new Object[] { 9 }, main.lastObjs);

		StatisticsAgent.broadcastMessage(this, 1002, -1);
		assertEquals("[32:2, 1002:-1]", main.got.toString());
		assertEquals("[203:-1, 1002:-1]", cells.got.toString());

		// A stale instance under the same id does not unregister the current one.
		StatisticsAgent.unregisterHandler(new Recorder(7, true));
		assertTrue(StatisticsAgent.sendMessage(7, this, 45, -1));

		StatisticsAgent.unregisterHandler(cells);
		// After removal, sending to id 7 returns false and cells gets nothing. The final list
		// shows this: 203 is not appended a second time and 73 never arrives.
		assertFalse(StatisticsAgent.sendMessage(7, this, 203, -1));
		StatisticsAgent.broadcastMessage(this, 73, 0);
		assertEquals("[203:-1, 1002:-1, 45:-1]", cells.got.toString());
		assertEquals("[32:2, 1002:-1, 73:0]", main.got.toString());
	}
}

/*
 * Checks that RecommendHelper.parseThemeDetail returns null for a hand-built reply whose hasnew is
 * 0.
 */
package com.sytadex.go.touchhelperex.themescan.recommend;

import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The theme detail reply read into the detail screen's bean: a reply with no new detail gives
 * none, so the screen shows its failure toast rather than a blank theme.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendHelperTest {

	@Test
	public void aReplyWithoutANewDetailGivesNoBean() throws Exception {
		// Every other field is filled in, so hasnew alone can be the reason for the null.
		JSONObject reply = new JSONObject().put("result", new JSONObject().put("status", 1)).put("hasnew", 0)
				.put("mark", "7:5").put("appinfo", new JSONObject().put("appid", 7).put("name", "Blue glass"));

		assertNull(RecommendHelper.parseThemeDetail(reply));
	}
}

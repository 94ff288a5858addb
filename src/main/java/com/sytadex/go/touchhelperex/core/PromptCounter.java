/*
 * Limits how often a prompt is shown by keeping, for each prompt index, a remaining-show count and
 * the time of its last showing. Both values are cached in arrays and persisted in the "prompt_sp"
 * preference store. The first read loads them from preferences, and a count never stored falls
 * back to the default and is written back. countPrompt spends one show and stamps the time, while
 * isNeedPrompt and isNeedPromptByTime answer whether the count or the elapsed time still allow a
 * prompt.
 */
package com.sytadex.go.touchhelperex.core;

import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PreferenceStore;

/**
 * 
 * 类描述: 提示次数统计
 * 
 */
public class PromptCounter {

	private static final String TAG = PromptCounter.class.getSimpleName();
	
	private static class InstanceHolder {
		private static final PromptCounter INSTANCE = new PromptCounter();
	}
	
	public static PromptCounter getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * These arrays run in parallel and are indexed by the same which, so which must be a valid
	 * slot (only 0 here) or the array access throws.
	 */
	private int[] mPromptDefaultCounts = {
		3,
	};
	/**
	 * -1 marks a count not yet loaded from preferences.
	 */
	private int[] mPromptCounts = {
		-1,
	};
	/**
	 * -2 marks a time not yet loaded; after loading, -1 means no time was ever saved.
	 */
	private long[] mPromptTimes = {
		-2L,
	};

	private String[] mPromptKeys = {
		"recommend_goclock",
	};
	
	private PreferenceStore mPrefs = PreferenceStore.open("prompt_sp");
	
	/**
	 * The checks make construction fail at once if the parallel arrays drift to a different
	 * length.
	 */
	private PromptCounter() {
		if (mPromptDefaultCounts.length != 1) {
			throw new IllegalStateException("mPromptDefaultCount length " + mPromptDefaultCounts.length + " should be 1");
		}
		if (mPromptCounts.length != 1) {
			throw new IllegalStateException("mPromptToCount length " + mPromptCounts.length + " should be 1");
		}
		if (mPromptKeys.length != 1) {
			throw new IllegalStateException("mPromptToKey length " + mPromptKeys.length + " should be 1");
		}
	}
	
	private int getDefaultCount(int which) {
		LogUtil.logDebugMessage(TAG, "getPromptCount: prompt: " + which + " key: " + getPromptKey(which) + " default: " + mPromptDefaultCounts[which]);
		return mPromptDefaultCounts[which];
	}
	
	private String getPromptKey(int which) {
		return mPromptKeys[which];
	}
	
	private String getPromptTimeKey(int which) {
		return mPromptKeys[which] + "_time";
	}
	
	public int getPromptCount(int which) {
		int count = mPromptCounts[which];
		if (count == -1) {
			// The count is loaded from preferences once and served from memory afterwards.
			count = getPromptCountFromSp(which);
			mPromptCounts[which] = count;
		}
		LogUtil.logDebugMessage(TAG, "getPromptCount: prompt: " + which + " key: " + getPromptKey(which) + " count: " + count);
		return count;
	}
	
	private int getPromptCountFromSp(int which) {
		String key = getPromptKey(which);
		int count = mPrefs.getInt(key, -1);
		if (count == -1) {
			count = getDefaultCount(which);
			// Writing the default back means later reads find 3 stored instead of falling back
			// again.
			setPromptCount(which, count);
		}
		LogUtil.logDebugMessage(TAG, "getPromptFormSp: prompt: " + which + " key: " + getPromptKey(which) + " count: " + count);
		return count;
	}
	
	public boolean isNeedPrompt(int which) {
		int count = getPromptCount(which);
		
		boolean isNeed;
		// -2 is also treated as needing a prompt. With the default of 3 this returns true until
		// three countPrompt calls bring the count to 0.
		if (count == -2 || count > 0) {
			isNeed = true;
		} else {
			isNeed = false;
		}
		
		LogUtil.logDebugMessage(TAG, "isNeedPrompt: prompt: " + which + " key: " + getPromptKey(which) + " isNeed: " + isNeed);
		
		return isNeed;
	}

	public void countPrompt(int which) {
		int count = getPromptCount(which);
		
		// Only positive counts are decremented, so the count stops at 0 and never goes negative.
		// Each decrement also records the current time as the last prompt.
		if (count > 0) {
			LogUtil.logDebugMessage(TAG, "countPrompt: prompt: " + which + " key: " + getPromptKey(which) + " result: " + (count - 1));
			setPromptCount(which, count - 1);
			savePromptTime(which, System.currentTimeMillis());
		}
	}
	
	public void setPromptCount(int which, int count) {
		mPromptCounts[which] = count;
		LogUtil.logDebugMessage(TAG, "setPrompt: prompt: " + which + " key: " + getPromptKey(which) + " count: " + count);
		mPrefs.putInt2(getPromptKey(which), count);
	}
	
	private void savePromptTime(int which, long time) {
		mPromptTimes[which] = time;
		LogUtil.logDebugMessage(TAG, "savePromptTime: prompt: " + which + " key: " + getPromptTimeKey(which) + " time: " + time);
		mPrefs.putLong3(getPromptTimeKey(which), time);
	}
	
	private long getPromptTime(int which) {
		long promptTime = mPromptTimes[which];
		
		if(promptTime == -2L) {
			promptTime = mPrefs.getLong(getPromptTimeKey(which), -1L);
			mPromptTimes[which] = promptTime;
		}

		return promptTime;
	}
	
	/**
	 * Returns true when no time was ever saved, when more than blankTime ms have passed, or when
	 * the difference is negative because the clock moved back. For example, with a blankTime of
	 * 86400000 and a last prompt 2 h ago, pass is 7200000, which gives false.
	 */
	public boolean isNeedPromptByTime(int which, long blankTime) {
		boolean need;
		long pass = 0L;
		
		long time = getPromptTime(which);
		
		if (time != -1L) {
			pass = System.currentTimeMillis() - time;
			
			if (pass > blankTime || pass < 0) {
				need = true;
			} else {
				need = false;
			}
		} else {
			need = true;
		}

		LogUtil.logDebugMessage(TAG, "isNeedPromptByTime pass " + ( pass != 0 ? pass / 1000 : 0 ) + "s" + ", " + need);
		
		return need;
	}

}

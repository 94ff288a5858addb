/*
 * Hosts the scroll-effect picker. On creation it opens a SingleChoiceDialog that lists effects
 * from EffectorListAdapter and is given the current effect. Any touch that reaches the activity
 * itself closes it.
 */
package com.sytadex.utils.components.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.sytadex.go.toucherpro.R;
import com.sytadex.utils.components.effector.manager.EffectManager;

public class TransparentActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getString(R.string.setting_scroll_effector);
		SingleChoiceDialog dialog = new SingleChoiceDialog(this,
				new EffectorListAdapter(this), title, EffectManager
						.getInstance().getCurrentEffect());
		dialog.show();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		finish();
		return true;
	}

}

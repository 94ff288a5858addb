/*
 * Custom RelativeLayout for the favourite-app guide. Once its children are inflated it finds the
 * got-it button and listens to it itself, so a click on that button sends message code 411 to
 * SuspendedService.
 */
package com.sytadex.go.touchhelperex.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class FavorAppGuideView extends RelativeLayout  implements View.OnClickListener{
    private Button gotItButton;
    public FavorAppGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById can only see the children once inflation has finished, so the lookup
        // happens here and not in the constructor.
        gotItButton = (Button)findViewById(R.id.got_it);
        gotItButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == gotItButton){
            SuspendedService.sendMessageWhat(411);
        }
    }
}

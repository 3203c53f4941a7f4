/*
 * Builds the screen in code and publishes the live instance in a static field so that other code
 * can reach it and close it. Each button looks up the running VoIPService when it is clicked, not
 * when the screen is built. If no service is running, the screen just finishes itself.
 */
package com.e1c.mobile.videocalls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e1c.mobile.R;

/**
 * The full-screen incoming call: the caller's name, Answer and Decline. Answer opens App with
 * the answer intent, Decline sends the decline action; the service closes this screen.
 */
public class VoIPIncomingCallActivity extends Activity {

    /**
     * This is set in onCreate and cleared in onDestroy only while it still points here. A newer
     * screen created before an older one is destroyed therefore stays registered.
     */
    private static Activity sSharedInstance;

    public static Activity getSharedInstance() {
        return sSharedInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSharedInstance = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView caller = new TextView(this);
        String name = getIntent().getStringExtra(VoIPService.USERNAME_EXTRA);
        // An empty caller name is shown as "-".
        caller.setText(name.isEmpty() ? "-" : name);
        caller.setTextSize(28);
        root.addView(caller);

        // Answer does not act here: it starts the app with the service's answer intent, adding
        // FLAG_ACTIVITY_NEW_TASK to it.
        root.addView(button(R.string.str_answer_call, Color.rgb(0x2e, 0x7d, 0x32), v -> {
            VoIPService s = VoIPService.getSharedInstance();
            if (s == null)
                finish();
            else
                startActivity(s.createAppActionIntent(CallActionType.eAnswerCall)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }));
        // Decline goes out as a broadcast, which VoIPActionsReceiver hands to the same service.
        root.addView(button(R.string.str_decline_call, Color.rgb(0xc6, 0x28, 0x28), v -> {
            VoIPService s = VoIPService.getSharedInstance();
            if (s == null)
                finish();
            else
                sendBroadcast(s.createActionIntent(CallActionType.eDeclineCall));
        }));

        setContentView(root);
    }

    /**
     * Gives both buttons the same look: a solid background colour with white text.
     */
    private Button button(int text, int color, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setBackgroundColor(color);
        b.setTextColor(Color.WHITE);
        b.setOnClickListener(listener);
        return b;
    }

    @Override
    protected void onDestroy() {
        if (sSharedInstance == this)
            sSharedInstance = null;
        super.onDestroy();
    }
}

// Part of the ad SDK stand-ins (MoPub, AerServ, IronSource are outside SDKs, not available here;
// this is not a MoPub class): the full-screen ad of the interstitial and rewarded video stand-ins,
// a plain coloured view over the activity. A tap on it is an ad click; its "X" button (content
// description "close ad") closes it.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandInAdScreen {
    private final FrameLayout root;

    /** Returns null when there is no activity to show on. */
    public static StandInAdScreen show(Context context, int color, final Runnable onClick, final Runnable onClose) {
        if (!(context instanceof Activity))
            return null;
        StandInAdScreen screen = new StandInAdScreen((Activity) context, color, onClick, onClose);
        ((Activity) context).addContentView(screen.root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return screen;
    }

    private StandInAdScreen(Activity activity, int color, final Runnable onClick, final Runnable onClose) {
        root = new FrameLayout(activity);
        root.setBackgroundColor(color);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setContentDescription("close ad");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (close())
                    onClose.run();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Takes the screen away; false when it was already gone. */
    public boolean close() {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent == null)
            return false;
        parent.removeView(root);
        return true;
    }
}

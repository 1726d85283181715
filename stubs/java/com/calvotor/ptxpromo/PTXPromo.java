// Stand-in for the cross-promotion grid SDK's PTXPromo (outside library, not available here): a
// plain coloured grid button in a corner of the given layout, which "loads" on the main looper when
// the router name is not empty. A tap on the shown button puts a plain coloured grid over the
// layout; a tap on the grid (or HideGrid) takes it away. The grid listener hears both.
package com.calvotor.ptxpromo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PTXPromo {
    public interface GridLoadListener {
        void onSuccess();

        void onFailed();
    }

    public static final int BUTTON_NOT_LOADED = 0;
    public static final int BUTTON_HIDDEN = 1;
    public static final int BUTTON_SHOWN = 2;

    public static PTXConfiguration Config;

    private static GridLoadListener sLoadListener;
    private static GridInterstitial.GridEventListener sEventListener;
    private static RelativeLayout sLayout;
    private static View sButton;
    private static View sGrid;
    private static int sButtonState = BUTTON_NOT_LOADED;

    public static void SetGridLoadListener(GridLoadListener listener) {
        sLoadListener = listener;
    }

    public static void SetGridEventListener(GridInterstitial.GridEventListener listener) {
        sEventListener = listener;
    }

    public static void Initialize(final PTXConfiguration config, RelativeLayout layout) {
        HideGrid();
        if (sButton != null && sButton.getParent() != null)
            ((ViewGroup) sButton.getParent()).removeView(sButton);
        sButtonState = BUTTON_NOT_LOADED;
        sLayout = layout;

        float density = layout.getResources().getDisplayMetrics().density;
        int width = config.GridButtonSize != null ? config.GridButtonSize.x : 64;
        int height = config.GridButtonSize != null ? config.GridButtonSize.y : 64;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(width * density), Math.round(height * density));
        int pos = config.GridButtonPosition;
        params.addRule((pos & 8) != 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule((pos & 1) != 0 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        sButton = new View(layout.getContext());
        sButton.setBackgroundColor(Color.rgb(200, 60, 60));
        sButton.setContentDescription("grid button");
        sButton.setVisibility(View.GONE);
        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowGrid();
            }
        });
        layout.addView(sButton, params);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ok = config.RouterPropertyName != null && !config.RouterPropertyName.isEmpty();
                if (ok)
                    sButtonState = BUTTON_HIDDEN;
                if (sLoadListener != null) {
                    if (ok)
                        sLoadListener.onSuccess();
                    else
                        sLoadListener.onFailed();
                }
            }
        });
    }

    public static int GetGridButtonState() {
        return sButtonState;
    }

    /** Does nothing until the button has loaded. */
    public static void ShowGridButton() {
        if (sButtonState == BUTTON_NOT_LOADED)
            return;
        sButton.setVisibility(View.VISIBLE);
        sButtonState = BUTTON_SHOWN;
    }

    public static void HideGridButton() {
        if (sButtonState != BUTTON_SHOWN)
            return;
        sButton.setVisibility(View.GONE);
        sButtonState = BUTTON_HIDDEN;
    }

    public static boolean IsGridButtonShown() {
        return sButtonState == BUTTON_SHOWN;
    }

    /** What a tap on the shown grid button does. */
    public static void ShowGrid() {
        if (sGrid != null || sLayout == null || sButtonState != BUTTON_SHOWN)
            return;
        sGrid = new View(sLayout.getContext());
        sGrid.setBackgroundColor(Color.rgb(60, 60, 120));
        sGrid.setContentDescription("grid");
        sGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideGrid();
            }
        });
        sLayout.addView(sGrid, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sEventListener != null)
            sEventListener.onShow();
    }

    public static boolean IsGridShown() {
        return sGrid != null;
    }

    public static void HideGrid() {
        if (sGrid == null)
            return;
        if (sGrid.getParent() != null)
            ((ViewGroup) sGrid.getParent()).removeView(sGrid);
        sGrid = null;
        if (sEventListener != null)
            sEventListener.onHide();
    }
}

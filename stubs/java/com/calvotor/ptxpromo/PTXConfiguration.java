// Stand-in for the cross-promotion grid SDK's PTXConfiguration (outside library, not available here):
// the settings the game fills in before PTXPromo.Initialize.
package com.calvotor.ptxpromo;

import android.graphics.Point;

public class PTXConfiguration {
    public android.content.Context Context;
    public String LanguageId;
    /** Name of the router that serves the grid; the stand-in loads only when it is not empty. */
    public String RouterPropertyName;
    public Version AppVersion;
    public boolean DevelopmentMode;
    public boolean DebugOutput;
    public boolean CheckSystem;
    /** Corner of the grid button: 4 top or 8 bottom, plus 1 left or 2 right (5, 6, 9, 10). */
    public int GridButtonPosition;
    /** Grid button size in dp. */
    public Point GridButtonSize;
}

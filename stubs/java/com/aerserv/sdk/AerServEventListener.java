// Stand-in for the AerServ SDK's AerServEventListener (outside SDK, not available here).
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}

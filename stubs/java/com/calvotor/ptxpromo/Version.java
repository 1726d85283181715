// Stand-in for the cross-promotion grid SDK's Version (outside library, not available here): an app
// version string.
package com.calvotor.ptxpromo;

public class Version {
    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}

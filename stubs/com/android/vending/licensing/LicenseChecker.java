// Stand-in for the licence server's checker: there is no licence server here, so every check
// answers the callback's b(), not licensed.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context) {
    }

    public void checkAccess(l callback) {
        callback.b();
    }
}

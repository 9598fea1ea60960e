// Stand-in for the Tenjin deep link callback, written for this project's calls.
package com.tenjin.android;

import java.util.Map;

public interface Callback {
    void onSuccess(boolean firstRun, boolean deferred, Map<String, String> params);
}

// Stand-in for the statistics SDK (com.obletec.stat, also imported as com.obletec.analytics):
// the callback StatReporter.report answers once a value has been recorded.
package com.obletec.stat.callback;

public interface StatCallback {
    /** @param resultCode 0 when the value was recorded. */
    void onResult(int resultCode);
}

/*
 * On creation, records start event 00030001 and then end event 00030002, which exercises the
 * timed-span path of StatisticalLightLogger.
 */
package com.tallalix.statisticaldatalight;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticalLightLogger.recordEvent(TestActivity.this, "00030001");
        StatisticalLightLogger.recordEvent(TestActivity.this, "00030002");
    }
}

/*
 * Activity that adds no startup behaviour of its own and hands onCreate straight to
 * PortisNativeActivity.
 */
package com.briverex.grandmountain;

import android.os.Bundle;

public class PortisNativeTVActivity extends PortisNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

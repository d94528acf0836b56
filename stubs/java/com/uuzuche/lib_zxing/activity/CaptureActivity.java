// Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing, not served): the full-screen QR scanner that callers
// start for a result. The camera is a device that can't be had here: the screen shows no preview and decodes nothing.
// The library answers its caller with the extras "result_type" (1 decoded, 2 failed) and "result_string" (the text);
// whoever plays the scan (a test) gives that answer.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}

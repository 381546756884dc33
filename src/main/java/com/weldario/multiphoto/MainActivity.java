package com.weldario.multiphoto;

import android.app.Activity;

/** The picker module's own entry screen; the app names it only for a log tag. */
public class MainActivity extends Activity {
}

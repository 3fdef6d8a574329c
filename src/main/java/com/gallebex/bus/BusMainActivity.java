package com.gallebex.bus;

import android.app.Activity;

/** The main screen, opened by the guide's start button and by the plan's back. */
public class BusMainActivity extends Activity {
}

/*
 * Robolectric tests of the battery charging screen. The first sends battery-change broadcasts
 * straight to a running activity and checks the level text, the description and the complete icon.
 * The second goes through GoldMine's setup: a power-connected broadcast must start the activity,
 * and a later sticky battery broadcast must update it. Each broadcast is followed by idling the
 * main looper, because receivers run there.
 */
package com.jalmelio.orex.orig.s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.orex.R;
import com.jalmelio.orex.open.GoldMine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeMainActivityTest {

    /**
     * Scale is fixed at 100, so the level equals the percentage shown, for example 42 gives "42".
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void showsLevelAndStateOfEachBatteryBroadcast() {
        BatteryChargeMainActivity activity = Robolectric.buildActivity(BatteryChargeMainActivity.class).setup().get();
        activity.sendBroadcast(battery(42, BatteryManager.BATTERY_STATUS_CHARGING));
        // The broadcast reaches the activity's receiver only when the main looper runs, so views
        // are read after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView level = (TextView) activity.findViewById(R.id.tv_battery_view_progress);
        TextView state = (TextView) activity.findViewById(R.id.tv_battery_des);
        assertEquals("42", level.getText().toString());
        // A charging battery at 42 is expected to show the "none" description.
        assertEquals(activity.getString(R.string.b_battery_time_des_none), state.getText().toString());

        activity.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        // A full status must both show the complete icon and switch the description to the full
        // text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_battery_view_complete).getVisibility());
        assertEquals(activity.getString(R.string.b_battery_time_des_full), state.getText().toString());
    }

    @Test
    public void opensWhenPowerConnectsAfterTheHostsSetup() {
        Application app = RuntimeEnvironment.getApplication();
        // GoldMine is initialised before the charging screen is set up, and both come before the
        // power broadcast that should trigger it.
        GoldMine.init(app);
        GoldMine.setupBatteryChargingScreen(app, "Mark", "charge");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the started intent, so the test builds the activity from that
        // intent itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryChargeMainActivity.class.getName(), started.getComponent().getClassName());
        BatteryChargeMainActivity activity = Robolectric.buildActivity(BatteryChargeMainActivity.class, started).setup().get();
        // Sent as sticky, so a battery-change receiver gets it whether it registered before or
        // after this point.
        app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", ((TextView) activity.findViewById(R.id.tv_battery_view_progress)).getText().toString());
        assertEquals(activity.getString(R.string.b_battery_time_des_none),
                ((TextView) activity.findViewById(R.id.tv_battery_des)).getText().toString());
    }
}

// Stand-in for the Android device that hosts the app, under Robolectric: what the system does for
// the app and what no app code does itself. The device has Bluetooth LE and Bluetooth is on;
// BluetoothLeService binds the way Android binds it (the real service, its own binder handed to
// the connection); the permissions ActivityRainbow asks for are granted as a user grants them;
// Bluetooth can be turned off and on, with the broadcast Android sends.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.somorio.rainbow7.BLECentralForBulb;
import com.dradador.somorio.rainbow7.BluetoothLeService;
import com.lanvoto.ActivityRainbow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public final class AppHost {
    private AppHost() {
    }

    /** A device with Bluetooth LE, Bluetooth on, and BluetoothLeService ready to bind. */
    public static void prepare() {
        prepare(true);
    }

    public static void prepare(boolean hasBluetoothLe) {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no central left over from a run before.
        ReflectionHelpers.setStaticField(BLECentralForBulb.class, "instance", null);
        BulbStandIn.clearRange();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, hasBluetoothLe);
        shadowOf(adapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    /** Starts the app from the launcher, allows what it asks for, and lets it settle. */
    public static ActivityController<ActivityRainbow> startApp() {
        ActivityController<ActivityRainbow> app = Robolectric.buildActivity(ActivityRainbow.class).setup();
        grantRequestedPermissions(app.get());
        runFor(1000);
        return app;
    }

    /** Answers the activity's last permission request as a user who allows it. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns Bluetooth off or on: connections drop when it goes off, and the state broadcast goes out. */
    public static void setBluetooth(boolean on) {
        shadowOf(adapter()).setEnabled(on);
        if (!on) {
            for (BulbStandIn bulb : BulbStandIn.inRange()) {
                bulb.dropConnection();
            }
        }
        Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        changed.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
        runFor(0);
    }

    /** Lets the main looper run for that long, as the app's time passes. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts shown on the screen, one a line, in the order of the view tree. */
    public static String screenTexts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the view as the screen shows it and saves it as a PNG. */
    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

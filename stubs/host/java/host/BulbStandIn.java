// Stand-in for a Rainbow7 / RGBLightOne bulb: a plain BLE peripheral under Robolectric's Bluetooth
// shadows. It advertises its name and address to LE scans, accepts a GATT connection, offers the
// services of Rainbow7GattAttributes, keeps every frame written to it in order, answers a read with
// its state frame, and sends a notification or drops the connection when told. It acts on no frame.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradador.somorio.rainbow7.ble.Rainbow7GattAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

public class BulbStandIn {
    /** How often a bulb in range advertises to the LE scans that are running. */
    public static final long ADVERTISE_MS = 200;

    private static final List<BulbStandIn> IN_RANGE = new ArrayList<>();

    public final String name;
    public final String address;
    public final BluetoothDevice device;
    private final List<byte[]> frames = new ArrayList<>();
    private final BluetoothGattCharacteristic read;
    private final BluetoothGattCharacteristic write;
    private final BluetoothGattCharacteristic notify;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean connected;
    private boolean dropping;

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!IN_RANGE.contains(BulbStandIn.this)) {
                return;
            }
            for (BluetoothAdapter.LeScanCallback scan
                    : new ArrayList<>(shadowOf(AppHost.adapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -50, new byte[0]);
            }
            main().postDelayed(this, ADVERTISE_MS);
        }
    };

    private BulbStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        device = AppHost.adapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        write = addService(Rainbow7GattAttributes.BULB_WRITE_SERVICE, Rainbow7GattAttributes.BULB_WRITE_PROPERTY,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        read = addService(Rainbow7GattAttributes.BULB_READ_SERVICE, Rainbow7GattAttributes.BULB_READ_PROPERTY,
                BluetoothGattCharacteristic.PROPERTY_READ);
        notify = addService(Rainbow7GattAttributes.BULB_NOTIFY_SERVICE, Rainbow7GattAttributes.BULB_NOTIFY_PROPERTY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        setState(true, 255, 0xFFFFFF);
    }

    /** Puts a bulb of that name at that address in range; it advertises until it leaves. */
    public static BulbStandIn inRange(String name, String address) {
        BulbStandIn bulb = new BulbStandIn(name, address);
        IN_RANGE.add(bulb);
        main().post(bulb.advertiser);
        return bulb;
    }

    public static List<BulbStandIn> inRange() {
        return Collections.unmodifiableList(IN_RANGE);
    }

    /** Takes every bulb out of range, as a new run of the host starts with none. */
    public static void clearRange() {
        IN_RANGE.clear();
        ShadowBluetoothManager.reset();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private BluetoothGattCharacteristic addService(String serviceUuid, String charUuid, int properties) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(charUuid), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(characteristic);
        services.add(service);
        return characteristic;
    }

    /** The state the bulb answers a read with: power, brightness and colour in bytes 3, 4 and 6-8. */
    public void setState(boolean power, int bright, int rgb) {
        read.setValue(stateFrame(power, bright, rgb));
    }

    private static byte[] stateFrame(boolean power, int bright, int rgb) {
        byte[] frame = new byte[18];
        frame[0] = 0x58;
        frame[1] = 0x01;
        frame[3] = (byte) (power ? 1 : 0);
        frame[4] = (byte) bright;
        frame[6] = (byte) (rgb >> 16);
        frame[7] = (byte) (rgb >> 8);
        frame[8] = (byte) rgb;
        return frame;
    }

    /** Every frame the app wrote to the bulb, oldest first. */
    public List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    /** The frames of one kind (byte 1), oldest first. */
    public List<byte[]> frames(int kind) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames) {
            if (frame.length > 1 && frame[1] == kind) {
                found.add(frame);
            }
        }
        return found;
    }

    public void clearFrames() {
        frames.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The bulb sends its new state as a notification. */
    public void notifyState(boolean power, int bright, int rgb) {
        setState(power, bright, rgb);
        if (connected) {
            notify.setValue(read.getValue());
            appCallback.onCharacteristicChanged(gatt, notify);
        }
    }

    /** The bulb drops the connection (it was switched off at the wall, or left the room). */
    public void dropConnection() {
        if (connected) {
            dropping = true;
            shadowOf(gatt).notifyDisconnection(address);
            dropping = false;
        }
    }

    private void accept(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(appCallback));
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(notify);
        // The link comes up a moment later, as a radio's does.
        main().post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(address);
            }
        });
    }

    private void setConnected(BluetoothGatt linkGatt, boolean isConnected) {
        gatt = linkGatt;
        connected = isConnected;
        // BluetoothManager.getConnectionState reads the shadow's device list, which only grows:
        // it is built again from the bulbs that are connected now.
        ShadowBluetoothManager manager = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE));
        ShadowBluetoothManager.reset();
        for (BulbStandIn bulb : IN_RANGE) {
            if (bulb.connected) {
                manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, bulb.device);
            }
        }
    }

    /** Passes every GATT event on to the app, and keeps what the app writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean reachable = IN_RANGE.contains(BulbStandIn.this) && AppHost.adapter().isEnabled();
            if (newState == BluetoothProfile.STATE_CONNECTED && !reachable) {
                return; // a reconnect to a bulb out of range or with Bluetooth off never comes up
            }
            setConnected(g, newState == BluetoothProfile.STATE_CONNECTED);
            if (newState == BluetoothProfile.STATE_DISCONNECTED && !dropping) {
                // The app hung up (BluetoothGatt.disconnect): it hears of it a moment later, and
                // not at all once it has closed that BluetoothGatt, as close() drops its callback.
                final BluetoothGatt hungUp = g;
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shadowOf(hungUp).isClosed()) {
                            app.onConnectionStateChange(hungUp, status, newState);
                        }
                    }
                });
                return;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The shadow keeps discoverable services in a HashSet; the bulb lists them in its
            // own fixed order (write, read, notify), as a device's GATT table does.
            List<BluetoothGattService> found = ReflectionHelpers.getField(shadowOf(g), "services");
            found.clear();
            found.addAll(services);
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c == write) {
                frames.add(c.getValue().clone());
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }
}

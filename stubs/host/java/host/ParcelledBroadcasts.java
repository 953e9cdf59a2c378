// Stand-in for Android's broadcast delivery, under Robolectric: on a device an intent crosses to the
// system as a parcel, so receivers get a copy of it as it was when sent, and the sender may change
// what it put in (a frame array it fills again for the next day) once sendBroadcast returns.
// Robolectric hands receivers the sender's own intent and extras later on the main looper; this
// copies the intent through a Parcel first. Registered in src/test/resources/robolectric.properties.
package host;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelledBroadcasts extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}

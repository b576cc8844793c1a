// Stand-in for the hidden platform interface android.os.storage.IMountService (the mount
// service, reached through ServiceManager.getService("mount")): lists the mounted volumes.
package android.os.storage;

import android.os.Environment;
import android.os.IBinder;
import android.os.MotoEnvironment;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IMountService {

    String[] getVolumeList() throws RemoteException;

    abstract class Stub {
        /** No mount service binder, no service. */
        public static IMountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Any non-null binder is ignored and the list is built locally, unlike a generated
            // AIDL stub, which calls the service through the binder.
            return new IMountService() {
                public String[] getVolumeList() {
                    List<String> volumes = new ArrayList<String>();
                    volumes.add(Environment.getExternalStorageDirectory().toString());
                    if (Environment.MEDIA_MOUNTED.equals(MotoEnvironment.getExternalAltStorageState())) {
                        volumes.add(MotoEnvironment.getExternalAltStorageDirectory().toString());
                    }
                    return volumes.toArray(new String[volumes.size()]);
                }
            };
        }
    }
}

package unnamed;

import android.app.Application;
import android.provider.Settings;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Process-wide state that outlives one test under Robolectric: each test starts from a fresh
 * model, database and called-number strip, with a device id set as a real device has one.
 */
public class GameState {
    public static final String DEVICE_ID = "device-a";

    public static void reset() {
        ApplicationModel.instance = null;
        DatabaseProvider.instance = null;
        NumberCallAnimator.scrollHighligtedNumbers = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    public static Object read(String path) {
        return DatabaseProvider.getInstance().read(DatabaseProvider.getInstance().getRoot(path).path);
    }

    public static void write(String path, Object value) {
        DatabaseProvider.getInstance().getRoot(path).setValue(value);
    }
}

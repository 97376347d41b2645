/*
 * Lets callers observe activity lifecycle events through a LifecycleListener whose hooks default
 * to doing nothing. The constructor builds a LifecycleCallbacks helper bound to the Application
 * only on API 14 and above. Below that level, register returns false and unregister does nothing.
 * Each register call wraps the listener in a new platform ActivityLifecycleCallbacks that forwards
 * all seven events, registers it with the Application, and records it in a set so unregister can
 * remove every wrapper registered so far.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {

    /**
     * Stays null below API 14, and both register and unregister test it to decide whether to do
     * anything.
     */
    private LifecycleCallbacks lifecycleCallbacks;
    private final Application application;

    public ActivityLifecycleTracker(Context context) {
        // Keeps the Application rather than the given context, so each callback is registered
        // application-wide and sees every activity of the app.
        application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new LifecycleCallbacks(application);
        }
    }

    public void unregister() {
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.unregisterAll();
        }
    }

    public boolean register(LifecycleListener listener) {
        // Short-circuits to false when no helper was built, so callers can tell the listener was
        // not attached.
        return lifecycleCallbacks != null && lifecycleCallbacks.registerCallbacks(listener);
    }

    static class LifecycleCallbacks {
        private final Application application;
        /**
         * Unregistering needs the same object that was registered, so every wrapper is kept here.
         * Registering the same listener twice adds two distinct wrappers, and events reach it
         * twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

        LifecycleCallbacks(Application application) {
            this.application = application;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void unregisterAll() {
            // Passes each recorded wrapper back to the Application, which stops delivering events
            // to it.
            for (Application.ActivityLifecycleCallbacks callbacks : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callbacks);
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean registerCallbacks(final LifecycleListener listener) {
            if(application == null){
                return false;
            }

            // A fresh anonymous wrapper per call captures this listener, and each platform
            // callback hands the activity, plus the Bundle where one is given, to the matching
            // listener hook.
            Application.ActivityLifecycleCallbacks callback =
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle bundle) {
                            listener.onCreated(activity, bundle);
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            listener.onDestroyed(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            listener.onPaused(activity);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            listener.onResumed(activity);
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            listener.onSaveInstanceState(activity, outState);
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            listener.onStarted(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            listener.onStopped(activity);
                        }
                    };
            // The wrapper is registered before it is recorded, so the set only ever holds wrappers
            // the Application already knows.
            application.registerActivityLifecycleCallbacks(callback);
            callbacks.add(callback);
            return true;
        }
    }

    /**
     * Every hook is an empty method, so a subclass overrides only the events it cares about and
     * the others are ignored.
     */
    public abstract static class LifecycleListener {
        public void onStarted(Activity activity) {
        }

        public void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onResumed(Activity activity) {
        }

        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }

        public void onDestroyed(Activity activity) {
        }
    }
}

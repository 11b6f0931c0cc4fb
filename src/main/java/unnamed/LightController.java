package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;
import com.siemens.mp.game.Light;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for controlling the backlight.
 * The light is switched on again every timer tick.
 */
public final class LightController extends TimerTask {

    /**
     * Created lazily by getInstance and cleared by stop.
     */
    private static LightController instance = null; // singleton, only one light

    /**
     * Timer to control backlight
     */
    public Timer timer;

    /**
     * Light type
     */
    public static byte lightType;

    private LightController() {
        timer = new Timer();
        // Starts at once and repeats every 500 ms. For type 5, each tick asks for a 2000 ms flash,
        // so the light never runs out between ticks.
        timer.scheduleAtFixedRate(this, 0, 500); // 2 ticks per sec
    }

    public static LightController getInstance() {
        if (instance == null) {
            instance = new LightController();
        }
        return instance;
    }

    /**
     * No timer is created unless the device has a known light type and the "light" setting is on.
     */
    public static void initLight() {
        // Determine light type
        lightType = detectLightType();

        // Start the light if enabled
        if (lightType != 0 && Engine.settings.getBoolean("light", false)) {
            getInstance();
        }
    }

    public final void run() {
        setLight(true);
    }

    public final void stop() {
        // A cancelled Timer cannot be rescheduled, so instance is cleared and the next getInstance
        // builds a new one.
        timer.cancel();
        timer = null;
        instance = null;
        // Switched off after the cancel, so no later tick turns it back on.
        setLight(false);
    }

    /**
     * Set light
     *
     * @param state whether to turn the light on or off
     */
    private static void setLight(final boolean state) {
        // Type 3 is never returned by detectLightType.
        switch (lightType) {

            case 0: // none
                return;
            case 1: // Siemens
                if (state) {
                    Light.setLightOn();
                } else {
                    Light.setLightOff();
                }
                break;
            case 2: // Nokia
                if (state) {
                    DeviceControl.setLights(0, 100);
                } else {
                    DeviceControl.setLights(0, 0);
                }
                break;
            case 4: // Samsung
                if (state) {
                    LCDLight.on(268435455);
                } else {
                    LCDLight.off();
                }
                break;
            case 5: // Moto, SonyEricsson
                if (state) {
                    HostCanvas.display.flashBacklight(2000);
                } else {
                    HostCanvas.display.flashBacklight(0);
                }
                break;

        }
    }

    /**
     * Detect a device's proprietary light type
     *
     * @return light type
     */
    private static byte detectLightType() {
        if (Engine.vendor.equals("Siemens") || Engine.vendor.equals("Benq-Siemens")) {
            return 1;

        } else if (Engine.vendor.equals("Nokia")) {
            // Nokia 6600 and 5800 fall through to 0, with no light control. The 6270 uses the type
            // 5 path.
            if (!Engine.model.equals("6600") && !Engine.model.equals("5800")) {
                if (Engine.model.equals("6270"))
                {
                    return 5;
                } else {
                    return 2;
                }
            }

        } else if (Engine.vendor.equals("Motorola")) {
            return 5;

        } else if (Engine.vendor.equals("Samsung")) {
            return 4;

        } else if (Engine.vendor.equals("SonyEricsson")) {
            return 5;
        }

        return 0;
    }
}

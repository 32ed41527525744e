/*
 * Maps a water control device type to a new panel for that type: continuous and gated intakes each
 * get their own panel, and any other type throws IllegalArgumentException. The private constructor
 * throws AssertionError, so the class is never instantiated.
 */
package hec.rss.client;

import hec.rss.model.WaterControlDevice;
import hec.rss.model.WaterControlDeviceType;

class WaterControlDeviceCardPanelFactory {

    private WaterControlDeviceCardPanelFactory() {
        throw new AssertionError(
                WaterControlDeviceCardPanelFactory.class.getSimpleName()
                        + " is a static utility class and cannot be instantiated");
    }

    static WaterControlDevicePanel<? extends WaterControlDevice> createPanel(final WaterControlDeviceType deviceType) {
        switch (deviceType) {
            case CONTINUOUS_INTAKE:
                return new WaterControlDeviceContinuousIntakePanel();
            case GATED_INTAKE:
                return new WaterControlDeviceGatedIntakePanel();
            default:
                throw new IllegalArgumentException(
                        "No panel yet implemented for WaterControlDeviceType: " + deviceType);
        }
    }

}

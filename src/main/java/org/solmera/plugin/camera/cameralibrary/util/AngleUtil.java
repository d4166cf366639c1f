/*
 * Maps two sensor readings, x and y, to an angle of 0, 90, 180 or 270 by testing whichever reading
 * has the larger magnitude.
 */
package org.solmera.plugin.camera.cameralibrary.util;

public class AngleUtil {

    public static int getSensorAngle(float x, float y) {
        int result = 0;
        // Ties go to the y branch. For example, x=5, y=2 gives 270; x=1, y=-8 gives 180; x=3, y=1
        // gives 0.
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                result = 270;
            } else if (x < -4) {
                result = 90;
            } else {
                result = 0;
            }
        } else {
            if (y > 7) {
                result = 0;
            } else if (y < -7) {
                result = 180;
            } else {
                result = 0;
            }
        }
        return result;
    }

}

/*
 * Maps animation progress to a curve that starts at 0 and swings around 1 with shrinking swings.
 */
package unnamed;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    private double damping;
    private double frequency;

    DampedOscillationInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float t) {

        // At t = 0 this is 1 - 1·1 = 0; with damping 0.2, t = 1 leaves e^-5 ≈ 0.007 of the swing.
        double interpolation = -1
                * Math.pow(Math.E, -t / this.damping)
                * Math.cos(this.frequency * t)
                + 1;

        return (float) interpolation;

    }
}

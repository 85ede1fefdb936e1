package com.braverex.glui;

/**
 * Ticks at offset + n * period (n >= 1), counted in frame time: Count adds the frame's elapsed
 * time and Tick returns true once for each deadline passed.
 */
public class RecurrentTimer {
    private double period;
    private double deadline;
    private double time = 0;

    public RecurrentTimer(double period, double offset) {
        this.period = period;
        deadline = offset + period;
    }

    public void Count(GLContext context) {
        time += context.elapsed;
    }

    public boolean Tick() {
        if (time < deadline)
            return false;
        deadline += period;
        return true;
    }
}

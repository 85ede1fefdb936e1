package com.braverex.util;

/**
 * Lớp dùng để tính thời gian đợi phần tử
 */
public class WaitTimer {
    private long startTime;
    private long duration;

    /**
     * Khởi tạo waittimer
     * @param duration: khoảng chờ
     */
    public WaitTimer(long duration) {
        this.duration = duration;
        startTime = System.currentTimeMillis();
    }

    /**
     * Method dùng để lấy thời gian còn lại của phần tử
     * @return thời gian còn lại
     */
    public long getRemainTime() {
        // remainTime holds the elapsed time. Example: with a duration of 5000 ms, after 2000 ms
        // the result is 3000, and it is 0 once more than 5000 ms have passed.
        long remainTime = System.currentTimeMillis() - startTime;
        return remainTime > duration ? 0 : duration - remainTime;
    }

    /**
     * Method dùng để reset bộ đếm
     */
    public void reset() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Method dùng để reset bộ đếm với thời gian mới
     * @param duration: khoảng chờ mới
     */
    public void reset(long duration) {
        this.duration = duration;
        startTime = System.currentTimeMillis();
    }

}

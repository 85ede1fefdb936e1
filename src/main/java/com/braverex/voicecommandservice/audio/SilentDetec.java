package com.braverex.voicecommandservice.audio;

/**
 * Returns a moving average of dB levels over the last countSample frames.
 */
class SilentDetec {
    //Hang so cung
    private static final double CONSTANT = Math.log10(536870912.0);

    //so luong mau lon nhat
    private int countSample;
    //Chi so item
    private int sampleIndex;
    //Nhom cac mau
    private double[] samples;

    /**
     * khoi tao
     */

    SilentDetec(int countSample) {
        this.countSample = countSample;
        this.sampleIndex = 0;
        // Slots start at 0, so until countSample frames have arrived the average is pulled toward
        // 0 dB.
        samples = new double[this.countSample];
    }

    /**
     *
     * @param buffer  nhom cac mau dau vao
     * @param size    so mau
     * @return        soud level
     */
    double sample(byte[] buffer, int size){
        double sum = 0;
        double mSum = 0;
        // size counts bytes here, two per sample, low byte first.
        for (int i = 0; i < size; i += 2) {
            short value = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
            mSum += value * value;
        }
        double db = 10 * (Math.log10(mSum / size) - CONSTANT);
        samples[sampleIndex++ % countSample] = db;
        for(double aDb : samples) sum += aDb;
        return sum / countSample;
    }

    double sample(short[] buffer, int size){
        double sum = 0;
        double mSum = 0;
        // Only every second sample is summed, but the sum is divided by the full size.
        for (int i = 0; i < size; i +=2) {
            mSum += buffer[i] * buffer[i];
        }
        // Example: size 640 with 320 summed samples of 1000 gives 320e6 / 640 = 5e5, so 10 *
        // (5.699 - 8.730) ≈ -30.3 dB. An all-zero frame gives -Infinity, and a size of 0 gives
        // NaN, either of which stays in the average until it leaves the window.
        double db = 10 * (Math.log10(mSum / size) - CONSTANT);
        samples[sampleIndex++ % countSample] = db;
        for(double aDb : samples) sum += aDb;
        return sum / countSample;
    }
}

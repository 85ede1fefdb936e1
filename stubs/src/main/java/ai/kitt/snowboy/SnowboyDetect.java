// Stand-in for the Snowboy hotword detector (ai.kitt.snowboy.SnowboyDetect, a wrapper of the native
// libsnowboy-detect-android.so, which no registry serves). It hears no words: a frame counts as the
// hotword when its loudness, after the audio gain, reaches a level set by the sensitivity.
package ai.kitt.snowboy;

public class SnowboyDetect {
    private final String resourceFile;
    private final String modelFile;
    private float sensitivity = 0.5f;
    private float audioGain = 1f;

    public SnowboyDetect(String resourceFile, String modelFile) {
        this.resourceFile = resourceFile;
        this.modelFile = modelFile;
    }

    public boolean Reset() {
        return true;
    }

    /**
     * -2 silence, 0 sound that is not the hotword, 1 the hotword (as the native detector answers).
     * The level needed is (1 - sensitivity) / 2 of full scale: 0.2 for sensitivity 0.6.
     */
    public int RunDetection(short[] data, int length) {
        if (data == null || length <= 0) return -1;
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) data[i] * data[i];
        }
        double level = Math.sqrt(sum / length) / Short.MAX_VALUE * audioGain;
        if (level < 0.01) return -2;
        return level >= (1 - sensitivity) / 2 ? 1 : 0;
    }

    /**
     * One value per hotword, e.g. "0.8,0.80"; the first is used.
     */
    public void SetSensitivity(String sensitivity) {
        this.sensitivity = Float.parseFloat(sensitivity.split(",")[0].trim());
    }

    public void SetAudioGain(float audioGain) {
        this.audioGain = audioGain;
    }

    public void ApplyFrontend(boolean applyFrontend) {
    }

    public int SampleRate() {
        return 16000;
    }

    public int NumChannels() {
        return 1;
    }

    public void delete() {
    }

    @Override
    public String toString() {
        return "SnowboyDetect [" + resourceFile + ", " + modelFile + "]";
    }
}

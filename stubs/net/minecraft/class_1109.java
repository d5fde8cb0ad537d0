package net.minecraft;

/**
 * Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): one sound to play,
 * with its category, volume and pitch.
 */
public class class_1109 {
    private final class_3414 sound;
    private final String category;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, String category, float volume, float pitch) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** master: a non-positional sound in the master category. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, "master", volume, pitch);
    }

    @Override
    public String toString() {
        return sound + " (" + category + ", volume " + volume + ", pitch " + pitch + ")";
    }
}

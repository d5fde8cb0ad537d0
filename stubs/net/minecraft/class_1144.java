package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Minecraft's SoundManager (intermediary class_1144): records every sound it is asked to play. */
public class class_1144 {
    private final List<class_1109> played = new ArrayList<>();

    /** play */
    public void method_4873(class_1109 sound) {
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<class_1109> played() {
        return Collections.unmodifiableList(played);
    }
}

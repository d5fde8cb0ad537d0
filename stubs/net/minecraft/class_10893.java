package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's SimpleBlockStateModel (intermediary class_10893): a model of one part. */
public class class_10893 implements class_1087 {
    private final class_10889 part;

    public class_10893(class_10889 part) {
        this.part = part;
    }

    @Override
    public void method_68513(class_5819 random, List<class_10889> parts) {
        parts.add(part);
    }

    @Override
    public class_1058 method_68511() {
        return part.comp_3752();
    }
}

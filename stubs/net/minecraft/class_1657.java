package net.minecraft;

/** Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a living entity with a chosen main arm. */
public class class_1657 extends class_1309 {
    private class_1306 mainArm = class_1306.field_6183;

    @Override
    public class_1306 method_6068() {
        return mainArm;
    }

    /** sendMessage: a plain player shows nothing; the client player overrides this. */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}

package net.minecraft;

/**
 * Stand-in for Minecraft's Team (intermediary class_268): a scoreboard team whose prefix, suffix
 * and colour decorate the names of its members (as on sidebar rows).
 */
public class class_268 {

    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    private class_124 color = class_124.field_1070;

    public class_268(class_269 scoreboard, String name) {
        this.name = name;
    }

    /** decorateName: prefix, name, suffix, coloured by the team colour unless RESET. */
    public class_5250 decorateName(class_2561 name) {
        class_5250 text = class_2561.method_43473().method_10852(prefix).method_10852(name).method_10852(suffix);
        if (color != class_124.field_1070) {
            text.method_27692(color);
        }
        return text;
    }

    /** decorateName(team, name): the team's decoration, or a plain copy of the name without a team. */
    public static class_5250 method_1142(class_268 team, class_2561 name) {
        return team == null ? name.method_27661() : team.decorateName(name);
    }

    @Override
    public String toString() {
        return "Team{" + name + "}";
    }
}

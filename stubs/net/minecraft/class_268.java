package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Minecraft's Team (intermediary class_268): a scoreboard team whose prefix, suffix
 * and colour decorate the names of its members (as on sidebar rows).
 */
public class class_268 {

    private final class_269 scoreboard;
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    private class_124 color = class_124.field_1070;

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** getName. */
    public String method_1197() {
        return name;
    }

    public class_2561 getPrefix() {
        return prefix;
    }

    public void setPrefix(class_2561 prefix) {
        this.prefix = prefix == null ? class_2561.method_43473() : prefix;
    }

    public class_2561 getSuffix() {
        return suffix;
    }

    public void setSuffix(class_2561 suffix) {
        this.suffix = suffix == null ? class_2561.method_43473() : suffix;
    }

    public class_124 getColor() {
        return color;
    }

    /** Sets the team colour; RESET (the default) leaves decorated names uncoloured. */
    public void setColor(class_124 color) {
        this.color = color == null ? class_124.field_1070 : color;
    }

    /** The score holder names in this team (read-only). */
    public Collection<String> getPlayerList() {
        return Collections.unmodifiableSet(members);
    }

    /** Kept up to date by {@link class_269}: use its team methods to change membership. */
    void addMember(String holder) {
        members.add(holder);
    }

    void removeMember(String holder) {
        members.remove(holder);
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

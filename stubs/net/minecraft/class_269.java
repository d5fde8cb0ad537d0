package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's Scoreboard (intermediary class_269): objectives by name, the objective
 * shown in each display slot, scores per objective (owner, value, optional display text) in the
 * order they were first set, and the team of each score holder (none, as no team is made).
 */
public class class_269 {

    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, class_9011>> scores = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teamsByHolder = new LinkedHashMap<>();

    /** Adds an objective, or returns the existing one of that name. */
    public class_266 addObjective(String name, class_2561 displayName) {
        class_266 objective = objectives.get(name);
        if (objective == null) {
            objective = new class_266(this, name, displayName);
            objectives.put(name, objective);
            scores.put(objective, new LinkedHashMap<>());
        }
        return objective;
    }

    /** setObjectiveSlot: null clears the slot. */
    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, objective);
        }
    }

    /** getObjectiveForSlot. */
    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    /** Sets the score of {@code owner} for the objective, without a display text. */
    public void setScore(String owner, class_266 objective, int value) {
        setScore(owner, objective, value, null);
    }

    /** Sets the score of {@code owner} for the objective, shown as {@code display} if not null. */
    public void setScore(String owner, class_266 objective, int value, class_2561 display) {
        scoresOf(objective).put(owner, new class_9011(owner, value, display));
    }

    /** getScoreboardEntries: the scores of the objective, in the order first set. */
    public Collection<class_9011> method_1184(class_266 objective) {
        Map<String, class_9011> map = scores.get(objective);
        return map == null ? List.of() : new ArrayList<>(map.values());
    }

    private Map<String, class_9011> scoresOf(class_266 objective) {
        Map<String, class_9011> map = scores.get(objective);
        if (map == null) {
            throw new IllegalArgumentException("Objective " + objective + " is not on this scoreboard");
        }
        return map;
    }

    /** getScoreHolderTeam: the team of the holder, or null. */
    public class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }
}

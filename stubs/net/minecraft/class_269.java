package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's Scoreboard (intermediary class_269): objectives by name, the objective
 * shown in each display slot, scores per objective (owner, value, optional display text) in the
 * order they were first set, and teams with their members.
 */
public class class_269 {

    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, class_9011>> scores = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new LinkedHashMap<>();

    /** Adds an objective, or returns the existing one of that name with its display name updated. */
    public class_266 addObjective(String name, class_2561 displayName) {
        class_266 objective = objectives.get(name);
        if (objective == null) {
            objective = new class_266(this, name, displayName);
            objectives.put(name, objective);
            scores.put(objective, new LinkedHashMap<>());
        } else {
            objective.method_1121(displayName);
        }
        return objective;
    }

    /** Removes an objective with its scores, clearing any slot that showed it. */
    public void removeObjective(class_266 objective) {
        objectives.remove(objective.method_1113());
        scores.remove(objective);
        slots.values().removeIf(o -> o == objective);
    }

    /** getNullableObjective. */
    public class_266 method_1170(String name) {
        return objectives.get(name);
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

    /** Removes the score of {@code owner} for the objective. */
    public void removeScore(String owner, class_266 objective) {
        scoresOf(objective).remove(owner);
    }

    /** Removes every score of the objective. */
    public void clearScores(class_266 objective) {
        scoresOf(objective).clear();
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

    /** getTeam. */
    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    /** addTeam: a new team; an existing name is an error, as in Minecraft. */
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    /** Removes a team; its members are left without a team. */
    public void removeTeam(class_268 team) {
        teams.remove(team.method_1197());
        for (String holder : new ArrayList<>(team.getPlayerList())) {
            removeScoreHolderFromTeam(holder);
        }
    }

    /** addScoreHolderToTeam: moves the holder into the team (out of any other); true when it joined. */
    public boolean method_1172(String holder, class_268 team) {
        class_268 current = teamsByHolder.get(holder);
        if (current == team) {
            return false;
        }
        if (current != null) {
            current.removeMember(holder);
        }
        teamsByHolder.put(holder, team);
        team.addMember(holder);
        return true;
    }

    /** Takes the holder out of its team; false when it had none. */
    public boolean removeScoreHolderFromTeam(String holder) {
        class_268 current = teamsByHolder.remove(holder);
        if (current == null) {
            return false;
        }
        current.removeMember(holder);
        return true;
    }

    /** getScoreHolderTeam: the team of the holder, or null. */
    public class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }
}

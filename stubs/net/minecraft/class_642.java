package net.minecraft;

/** Stand-in for Minecraft's ServerInfo (intermediary class_642): a server list entry's name and address. */
public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }

    @Override
    public String toString() {
        return field_3752 + " (" + field_3761 + ")";
    }
}

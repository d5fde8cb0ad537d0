package com.mojang.brigadier.exceptions;

/**
 * Stand-in for Brigadier's CommandSyntaxException: a parse or execution failure with the raw
 * message, the input and the cursor where it happened. getMessage() reads like Brigadier's:
 * "Expected integer at position 12: wynnmappin <--[HERE]".
 */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;
    private final boolean unknownCommand;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        this(rawMessage, input, cursor, false);
    }

    private CommandSyntaxException(String rawMessage, String input, int cursor, boolean unknownCommand) {
        super(rawMessage, null, true, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
        this.unknownCommand = unknownCommand;
    }

    /** The dispatcher's "no such command" failure (Minecraft's wording). */
    public static CommandSyntaxException unknownCommand(String input, int cursor) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error", input, cursor, true);
    }

    /** The dispatcher's "an argument did not match any branch" failure (Minecraft's wording). */
    public static CommandSyntaxException unknownArgument(String input, int cursor) {
        return new CommandSyntaxException("Incorrect argument for command", input, cursor, true);
    }

    /** Whether this is one of the two dispatcher failures (unknown command or argument). */
    public boolean isUnknownCommand() {
        return unknownCommand;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /** Up to ten characters of input before the cursor, marked with "<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int end = Math.min(input.length(), cursor);
        if (end > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        builder.append("<--[HERE]");
        return builder.toString();
    }
}

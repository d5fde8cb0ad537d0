package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * Stand-in for Brigadier's ParseResults: how far a line was parsed, the last node reached, the
 * arguments read on the way and the failures of the branches tried where parsing stopped.
 */
public class ParseResults<S> {
    private final S source;
    private final StringReader reader;
    private final CommandNode<S> node;
    private final boolean consumedAny;
    private final Map<String, Object> arguments;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(S source, StringReader reader, CommandNode<S> node, boolean consumedAny,
            Map<String, Object> arguments, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.reader = reader;
        this.node = node;
        this.consumedAny = consumedAny;
        this.arguments = arguments;
        this.exceptions = exceptions;
    }

    public S getSource() {
        return source;
    }

    public StringReader getReader() {
        return reader;
    }

    /** The last node that matched (the root when nothing did). */
    public CommandNode<S> getNode() {
        return node;
    }

    public boolean consumedAny() {
        return consumedAny;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}

/*
 * Parses and runs command lines much as Brigadier does, keeping the best of several candidate
 * parses.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes; parse() walks
 * a typed line (without the slash) through it and execute() runs the command at the node the
 * line ends on, failing with Brigadier's syntax errors otherwise.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (!parse.consumedAny()) {
                throw CommandSyntaxException.unknownCommand(reader.getString(), reader.getCursor());
            }
            throw CommandSyntaxException.unknownArgument(reader.getString(), reader.getCursor());
        }
        Command<S> command = parse.getNode().getCommand();
        if (command == null) {
            throw CommandSyntaxException.unknownCommand(reader.getString(), reader.getCursor());
        }
        return command.run(new CommandContext<>(parse.getSource(), reader.getString(), parse.getArguments()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, new HashMap<>(), false);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, S source,
            Map<String, Object> arguments, boolean consumedAny) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int start = originalReader.getCursor();
        // Brigadier skips any child whose requirement the source fails and follows redirects; this
        // stub does neither, trying every relevant child and parsing only down into that child's
        // own children.
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            StringReader reader = new StringReader(originalReader.getString());
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> candidate;
            if (reader.getRemaining().length() >= 2) {
                // a separating space and at least one more character: go down into the children
                reader.skip();
                candidate = parseNodes(child, reader, source, childArguments, true);
            } else {
                candidate = new ParseResults<>(source, reader, child, true, childArguments, Map.of());
            }
            if (best == null || isBetter(candidate, best)) {
                best = candidate;
            }
        }
        if (best != null) {
            return best;
        }
        StringReader stopped = new StringReader(originalReader.getString());
        stopped.setCursor(start);
        return new ParseResults<>(source, stopped, node, consumedAny, arguments, errors);
    }

    /** A parse that used up the whole line beats one that did not; then one without errors. */
    private static <S> boolean isBetter(ParseResults<S> a, ParseResults<S> b) {
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) {
            return aDone;
        }
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }
}

// Stand-in for the host (Mojang Brigadier): the real game supplies this class at run time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal under the root; a literal with an existing name is merged into that node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the input (no leading slash) against the tree and runs the command it ends at. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            if (!reader.canRead()) {
                Command<S> command = node.getCommand();
                if (command == null && node.getRedirect() != null) command = node.getRedirect().getCommand();
                if (command == null) throw CommandSyntaxException.unknownCommand();
                return command.run(new CommandContext<>(source, input, arguments));
            }
            if (node != root) {
                reader.skip(); // the single space after the previous word
                if (!reader.canRead()) throw CommandSyntaxException.unknownCommand();
            }
            CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
            node = matchChild(from, reader, source, arguments);
        }
    }

    private CommandNode<S> matchChild(CommandNode<S> parent, StringReader reader, S source,
                                      Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        boolean argumentFailed = false;
        for (CommandNode<S> child : parent.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = argument.parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(argument.getName(), value);
                    return argument;
                }
            } catch (CommandSyntaxException e) {
                // fall through to the next candidate
            }
            argumentFailed = true;
        }
        reader.setCursor(start);
        // Every failed argument parse becomes incorrectArgument in this stub. Brigadier instead
        // rethrows that argument's own parse error when exactly one candidate failed.
        throw argumentFailed ? CommandSyntaxException.incorrectArgument() : CommandSyntaxException.unknownCommand();
    }
}

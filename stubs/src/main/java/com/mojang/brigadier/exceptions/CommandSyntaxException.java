// Stand-in for the host (Mojang Brigadier): the real game supplies this class at run time.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    public CommandSyntaxException(String message) {
        super(message);
    }

    public static CommandSyntaxException unknownCommand() {
        return new CommandSyntaxException(UNKNOWN_COMMAND);
    }

    public static CommandSyntaxException incorrectArgument() {
        return new CommandSyntaxException(INCORRECT_ARGUMENT);
    }
}

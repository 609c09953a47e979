// Stand-in for the host (Mojang Brigadier): the real game supplies this class at run time.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, s -> true, null);
    }
}

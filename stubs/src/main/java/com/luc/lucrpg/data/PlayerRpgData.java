// Stand-in for the LucsemporiumRPG mod: the real mod supplies this class at run time.
package com.luc.lucrpg.data;

/** A player's RPG xp and the window [xpWindowLo, xpWindowHi] of the current tier; dirty until sent. */
public final class PlayerRpgData {
    public int xp;
    public int xpWindowLo;
    public int xpWindowHi = 100;
    public boolean dirty;
}

package kr.ixtevio.lib.zoneplayer.service.player.mod;

import kr.ixtevio.lib.zoneplayer.service.player.DogPlayer;

/**
 * Base of the player mods: each one works on the player that owns it.
 */
public class CompatMod {

    /**
     * Set once in the constructor. Subclasses reach the owning player through it.
     */
    protected DogPlayer player2;

    public CompatMod(DogPlayer player) {
        player2 = player;
    }
}

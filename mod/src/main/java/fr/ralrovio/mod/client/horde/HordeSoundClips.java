/*
 * Fills the shared clip table of HordeSounds with every horde sound it plays. Each define call
 * pairs an asset path with the clip's level and ring length, and HordeSounds turns that into a
 * Clip holding a unit gain, a minimum restart gap and the sound event. HordeSounds.clip runs load
 * only while the table is still empty, so the entries exist before the first lookup and later
 * lookups never reach this class. Paths without a colon go under the cobblemon namespace; the two
 * with one keep their own.
 */
package fr.ralrovio.mod.client.horde;

/**
 * The clip table: every horde sound as an asset path, its level in dB and its
 * ring length in seconds.
 *
 * <ul>
 *   <li><b>level</b> — the clip's level in dB; the clip's unit gain is the
 *       linear gain of the negated level.
 *   <li><b>ring</b> — how long the clip sounds, in seconds.
 * </ul>
 */
final class HordeSoundClips {
    /**
     * Holds no state; only the static load is used.
     */
    private HordeSoundClips() {}

    /**
     * Each define puts into a HashMap keyed by path, so a repeated path would keep only its last
     * level and ring. Every path here occurs once, and the order of the calls does not matter.
     */
    static void load() {
        // Worked example: level -28.7 gives unit gain linear(28.7) = 10^1.435 ≈ 27.2, so event()
        // plays it at 27.2 × linear(-21) ≈ 2.42. Ring 0.69 gives a restart gap of round(0.345 ×
        // 1000) = 345 ms.
        HordeSounds.define("animation.chitin.wing_flap.large", -28.7F, 0.69F);
        HordeSounds.define("animation.leather.wing_flap.medium", -26.9F, 1.03F);
        HordeSounds.define("animation.plumage.wing_flap.medium", -28.7F, 0.76F);
        HordeSounds.define("animation.steel.wing_flap.medium", -29.2F, 0.47F);
        HordeSounds.define("block.fossil_machine.finished", -18.4F, 0.75F);
        HordeSounds.define("block.gilded_chest.open", -19.7F, 0.40F);
        // Ring 1.60 is under MAX_RING (1.8 s), so voice() plays it as a plain sound and reserves
        // its slot for 1600 ms; its gap is 800 ms.
        HordeSounds.define("block.healing_machine.active", -21.3F, 1.60F);
        HordeSounds.define("block.relic_coin_pouch.break", -21.4F, 0.35F);
        HordeSounds.define("block.relic_coin_pouch.place", -20.0F, 0.25F);
        HordeSounds.define("block.relic_coin_sack.break", -16.3F, 0.42F);
        HordeSounds.define("block.relic_coin_sack.hit", -25.7F, 0.35F);
        HordeSounds.define("block.relic_coin_sack.place", -18.5F, 0.36F);
        HordeSounds.define("block.tumblestone.block_break", -25.0F, 0.25F);
        HordeSounds.define("block.tumblestone.break", -23.4F, 0.45F);
        HordeSounds.define("block.tumblestone.hit", -23.4F, 0.23F);
        // Ring 11.75 exceeds MAX_RING, so through voice() it plays as a fading Voice cut at tick
        // 30 and silent by tick 35. Its voice slot is held for 1800 ms, not 11.75 s, and its gap
        // clamps to 1.2 s.
        HordeSounds.define("evolution.full", -14.8F, 11.75F);
        HordeSounds.define("evolution.notification", -32.4F, 0.60F);
        HordeSounds.define("evolution.ui", -31.8F, 1.50F);
        HordeSounds.define("fishing.splash_big", -15.2F, 1.37F);
        HordeSounds.define("fishing.splash_small", -17.9F, 1.17F);
        // Ring 0.15 halves to 0.075 s, below the 0.16 s floor, so the gap is 160 ms; level -19.8
        // gives unit 10^0.99 ≈ 9.77.
        HordeSounds.define("gui.click", -19.8F, 0.15F);
        HordeSounds.define("gui.levelup", -24.1F, 0.85F);
        HordeSounds.define("impact.bug", -17.5F, 0.68F);
        HordeSounds.define("impact.dark", -15.3F, 0.92F);
        HordeSounds.define("impact.dragon", -17.4F, 0.94F);
        HordeSounds.define("impact.electric", -18.0F, 0.94F);
        HordeSounds.define("impact.fairy", -17.1F, 0.99F);
        HordeSounds.define("impact.fighting", -16.5F, 0.44F);
        HordeSounds.define("impact.fire", -13.8F, 0.89F);
        HordeSounds.define("impact.flying", -17.8F, 0.65F);
        HordeSounds.define("impact.ghost", -16.9F, 0.98F);
        HordeSounds.define("impact.grass", -21.1F, 0.81F);
        HordeSounds.define("impact.ground", -15.8F, 0.89F);
        HordeSounds.define("impact.ice", -18.8F, 0.96F);
        // Same level and ring as impact.fighting, yet it is its own Clip with its own last-start
        // time, so the two never block each other's gap.
        HordeSounds.define("impact.normal", -16.5F, 0.44F);
        HordeSounds.define("impact.poison", -18.1F, 0.54F);
        HordeSounds.define("impact.psychic", -17.9F, 0.90F);
        HordeSounds.define("impact.rock", -16.8F, 0.91F);
        HordeSounds.define("impact.steel", -16.8F, 0.74F);
        HordeSounds.define("impact.water", -19.7F, 0.75F);
        HordeSounds.define("item.berry.eat", -22.2F, 0.30F);
        HordeSounds.define("item.medicine.candy.use", -24.0F, 0.45F);
        HordeSounds.define("item.medicine.herb.use", -27.6F, 0.60F);
        HordeSounds.define("item.medicine.liquid.use", -22.7F, 0.35F);
        HordeSounds.define("item.pokedex.scan_register_aspect", -20.1F, 0.35F);
        HordeSounds.define("item.pokedex.scan_register_pokemon", -20.6F, 0.35F);
        // Contains a colon, so id() parses it whole instead of placing it under cobblemon. Its
        // 5.65 s ring also routes it through the fading Voice.
        HordeSounds.define("mega_showdown:mega", -18.0F, 5.65F);
        // The loudest level in the table: unit linear(8.4) ≈ 2.63, so event() at db 0 plays it at
        // 2.63 × 0.089 ≈ 0.234.
        HordeSounds.define("minecraft:entity.generic.explode", -8.4F, 1.65F);
        HordeSounds.define("move.acid.actor", -18.9F, 0.55F);
        HordeSounds.define("move.acid.target", -19.5F, 1.25F);
        HordeSounds.define("move.aerialace.actor_1", -20.5F, 0.65F);
        HordeSounds.define("move.aerialace.actor_2", -22.8F, 0.30F);
        HordeSounds.define("move.aerialace.target", -18.0F, 0.55F);
        HordeSounds.define("move.bite.target", -16.9F, 0.55F);
        HordeSounds.define("move.bodyslam.actor_1", -19.2F, 0.50F);
        HordeSounds.define("move.bodyslam.actor_2", -15.4F, 0.85F);
        HordeSounds.define("move.bodyslam.target", -16.7F, 0.55F);
        HordeSounds.define("move.bubble.target", -19.3F, 0.50F);
        HordeSounds.define("move.bubblebeam.actor", -17.0F, 1.15F);
        HordeSounds.define("move.bubblebeam.target", -16.1F, 1.40F);
        HordeSounds.define("move.bulldoze.actor", -18.0F, 0.85F);
        HordeSounds.define("move.bulldoze.target", -17.5F, 1.70F);
        HordeSounds.define("move.bulletpunch.target", -14.3F, 0.75F);
        HordeSounds.define("move.closecombat.actor_1", -19.6F, 0.40F);
        HordeSounds.define("move.closecombat.actor_2", -20.8F, 0.35F);
        // Ring 1.95 is just over MAX_RING, so this clip fades out through Voice from 1.5 s on; its
        // gap is 975 ms.
        HordeSounds.define("move.closecombat.target", -15.6F, 1.95F);
        HordeSounds.define("move.confusion.actor", -15.5F, 1.30F);
        HordeSounds.define("move.confusion.target", -15.7F, 1.10F);
        HordeSounds.define("move.crunch.target", -15.4F, 0.80F);
        HordeSounds.define("move.ember.actor", -20.6F, 0.40F);
        HordeSounds.define("move.ember.target", -19.6F, 0.50F);
        HordeSounds.define("move.eruption.actor", -15.0F, 2.55F);
        HordeSounds.define("move.eruption.target", -14.6F, 2.75F);
        HordeSounds.define("move.flamethrower.actor", -14.1F, 2.50F);
        HordeSounds.define("move.flamethrower.target", -16.3F, 0.80F);
        HordeSounds.define("move.gust.actor", -21.2F, 0.50F);
        HordeSounds.define("move.gust.target", -19.3F, 0.50F);
        HordeSounds.define("move.hyperfang.target", -18.8F, 0.55F);
        HordeSounds.define("move.icebeam.actor", -19.6F, 1.15F);
        HordeSounds.define("move.icebeam.target_1", -18.5F, 1.45F);
        HordeSounds.define("move.icebeam.target_2", -23.2F, 1.15F);
        HordeSounds.define("move.infestation.actor", -19.8F, 0.90F);
        HordeSounds.define("move.infestation.residual", -24.4F, 1.75F);
        HordeSounds.define("move.infestation.target", -19.4F, 1.80F);
        HordeSounds.define("move.kinesis.actor", -18.7F, 1.00F);
        HordeSounds.define("move.lavaplume.actor", -16.3F, 2.25F);
        HordeSounds.define("move.lavaplume.target", -16.3F, 1.30F);
        HordeSounds.define("move.lick.target", -19.7F, 0.45F);
        HordeSounds.define("move.magicalleaf.actor_1", -20.7F, 0.55F);
        HordeSounds.define("move.magicalleaf.actor_2", -20.9F, 0.55F);
        HordeSounds.define("move.magicalleaf.target", -19.3F, 0.65F);
        HordeSounds.define("move.mudbomb.actor", -25.3F, 0.65F);
        HordeSounds.define("move.mudbomb.target", -14.4F, 0.60F);
        HordeSounds.define("move.poisonpowder.actor", -18.4F, 0.70F);
        // The four powder and spore target clips share -21.4 dB and 1.85 s. Each ring exceeds
        // MAX_RING, so each fades through Voice.
        HordeSounds.define("move.poisonpowder.target", -21.4F, 1.85F);
        HordeSounds.define("move.powder.actor", -17.9F, 0.55F);
        HordeSounds.define("move.powder.target", -21.4F, 1.85F);
        HordeSounds.define("move.powdersnow.actor", -19.7F, 1.00F);
        HordeSounds.define("move.powdersnow.target", -18.2F, 1.15F);
        HordeSounds.define("move.protect.actor", -17.6F, 1.10F);
        HordeSounds.define("move.psychic.actor", -18.5F, 1.85F);
        HordeSounds.define("move.psychic.target", -14.7F, 1.70F);
        HordeSounds.define("move.pursuit.target", -17.0F, 1.20F);
        HordeSounds.define("move.quickattack.actor", -20.2F, 1.50F);
        HordeSounds.define("move.quickattack.target", -16.3F, 0.40F);
        HordeSounds.define("move.razorleaf.actor_1", -21.2F, 0.55F);
        HordeSounds.define("move.razorleaf.actor_2", -23.0F, 0.55F);
        HordeSounds.define("move.razorleaf.target", -16.9F, 0.65F);
        HordeSounds.define("move.sandattack.actor", -20.1F, 0.40F);
        HordeSounds.define("move.sandattack.target", -19.0F, 0.50F);
        HordeSounds.define("move.seismictoss.actor", -15.0F, 0.70F);
        HordeSounds.define("move.seismictoss.target", -14.5F, 2.30F);
        HordeSounds.define("move.seismictoss.target2", -12.9F, 1.50F);
        HordeSounds.define("move.shadowball.actor", -17.4F, 2.00F);
        HordeSounds.define("move.shadowball.target", -15.3F, 1.05F);
        HordeSounds.define("move.sing.actor", -19.1F, 1.90F);
        HordeSounds.define("move.sleeppowder.actor", -17.2F, 0.55F);
        HordeSounds.define("move.sleeppowder.target", -21.4F, 1.85F);
        HordeSounds.define("move.sludgebomb.actor", -19.5F, 0.70F);
        HordeSounds.define("move.sludgebomb.target", -16.2F, 0.90F);
        HordeSounds.define("move.spore.actor", -17.2F, 0.55F);
        HordeSounds.define("move.spore.target", -21.4F, 1.85F);
        HordeSounds.define("move.stunspore.actor", -17.7F, 0.70F);
        HordeSounds.define("move.stunspore.target", -21.4F, 1.85F);
        HordeSounds.define("move.superfang.actor", -25.4F, 1.00F);
        HordeSounds.define("move.superfang.target", -19.3F, 0.65F);
        HordeSounds.define("move.swordsdance.actor", -16.4F, 2.95F);
        HordeSounds.define("move.thunder.actor", -18.6F, 2.75F);
        HordeSounds.define("move.thunder.target", -16.4F, 2.20F);
        HordeSounds.define("move.thunderbolt.actor", -18.6F, 1.20F);
        HordeSounds.define("move.thunderbolt.target", -16.6F, 1.25F);
        HordeSounds.define("move.thundershock.actor", -20.0F, 1.05F);
        HordeSounds.define("move.thundershock.target", -18.7F, 0.70F);
        HordeSounds.define("move.thunderwave.actor", -18.9F, 2.10F);
        HordeSounds.define("move.thunderwave.target", -21.6F, 1.15F);
        HordeSounds.define("move.watergun.actor", -19.6F, 1.70F);
        HordeSounds.define("move.watergun.target", -21.6F, 1.60F);
        HordeSounds.define("move.waterpulse.actor", -16.6F, 1.85F);
        HordeSounds.define("move.waterpulse.target", -16.2F, 0.75F);
        // Any ring above 2.4 s halves past the 1.2 s ceiling, so this 3.25 s clip, like
        // swordsdance and the eruption pair, gets a 1200 ms gap.
        HordeSounds.define("move.watersport.actor", -17.8F, 3.25F);
        HordeSounds.define("move.willowisp.actor_1", -19.2F, 1.45F);
        HordeSounds.define("move.willowisp.actor_2", -18.7F, 0.80F);
        HordeSounds.define("move.willowisp.target", -16.2F, 0.80F);
        HordeSounds.define("move.withdraw.actor", -19.3F, 1.65F);
        HordeSounds.define("particle.shiny_ambient_chime", -22.1F, 1.41F);
        HordeSounds.define("particle.shiny_chime", -21.5F, 2.30F);
        HordeSounds.define("particle.wild_shiny_chime", -22.1F, 2.30F);
        // The quietest level: unit linear(39.3) ≈ 92.3, so event() at db 0 hands play a volume of
        // 10^0.915 ≈ 8.22.
        HordeSounds.define("pc.wallpaper.unlock", -39.3F, 0.65F);
        HordeSounds.define("poke_ball.break", -18.5F, 0.60F);
        HordeSounds.define("poke_ball.capture_succeeded", -24.8F, 0.25F);
        HordeSounds.define("poke_ball.recall", -19.4F, 1.25F);
        HordeSounds.define("poke_ball.send_out", -20.3F, 0.85F);
        // Ring 0.19 halves to 0.095 s, so the 160 ms floor sets the gap.
        HordeSounds.define("poke_ball.throw", -22.9F, 0.19F);
        HordeSounds.define("status.down.actor", -19.9F, 1.10F);
        HordeSounds.define("status.nonvolatile.toxpoison.actor", -18.4F, 1.20F);
        HordeSounds.define("status.up.actor", -19.3F, 1.35F);
        HordeSounds.define("status.volatile.confusion.actor", -21.8F, 1.60F);
    }
}

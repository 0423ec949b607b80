/*
 * Holds a plushie's appearance data at a block position, saves it under the "Pokemon" key and
 * ships it to clients. setAppearance marks the entity changed and, only when a server-side world
 * is present, pushes a block update so clients refresh. The update packet and the initial chunk
 * data both carry the same saved fields, so clients see what the server stores.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.plushie.PokemonPlushieData;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public class PokemonPlushieBlockEntity extends class_2586 {
    /**
     * Starts as the shared default, so a newly placed entity has an appearance before any data is
     * read.
     */
    private PokemonPlushieData appearance = PokemonPlushieData.DEFAULT;

    public PokemonPlushieBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.POKEMON_PLUSHIE, pos, state);
    }

    public PokemonPlushieData getAppearance() {
        return this.appearance;
    }

    public void setAppearance(PokemonPlushieData appearance) {
        this.appearance = appearance;
        this.method_5431();

        // Skipped when there is no world yet or on the client side, so only the server sends the
        // update.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            // flag 2 notifies listeners so the client receives the new appearance
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    public void copyToStack(class_1799 stack) {
        // The appearance is written first; the next call then applies further data from this
        // entity to the same stack.
        this.appearance.applyToStack(stack);
        stack.method_57365(this.method_57590());
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        nbt.method_10566("Pokemon", this.appearance.toNbt());
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        // Each load replaces the appearance as a whole, built from whatever sits under the
        // "Pokemon" key.
        this.appearance = PokemonPlushieData.fromNbt(nbt.method_10562("Pokemon"));
    }

    public class_2622 toUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // Initial chunk data reuses the full saved fields, so a client loading the chunk gets the
        // appearance without waiting for an update packet.
        return this.method_38244(registryLookup);
    }

    @Override
    public class_2596 method_38235() {
        return this.toUpdatePacket();
    }
}

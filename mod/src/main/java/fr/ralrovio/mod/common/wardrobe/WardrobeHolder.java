/*
 * Gives get and set access to a WardrobeData, plus a base skin-layer value.
 */
package fr.ralrovio.mod.common.wardrobe;

public interface WardrobeHolder {
    WardrobeData ralrovio$getWardrobe();
    void ralrovio$setWardrobe(WardrobeData wardrobe);
    int ralrovio$getBaseSkinLayers();
}

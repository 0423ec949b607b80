package fr.ralrovio.mod.client.gui;

/**
 * Screen origin accessors; the ralrovio$ prefix keeps these apart from the implementing class's
 * own members.
 */
public interface RalrovioHandledScreenBounds {
    int ralrovio$getX();

    int ralrovio$getY();
}

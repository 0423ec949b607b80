/*
 * Implemented by screens that expose a trainer sound group name as a string.
 */
package fr.ralrovio.mod.client.trainer;

public interface TrainerSoundScreen {
    String trainerSoundGroup();
}

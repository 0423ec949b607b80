/*
 * Describes one mod flagged by the integrity check, with every component made non-null at
 * construction.
 */
package fr.ralrovio.mod.common.integrity;

import java.util.List;

/**
 * Mod signale par le controle d'integrite : id, nom, fichier, raison et preuves.
 * Les valeurs null deviennent vides, le nom retombe sur l'id, et les preuves sont copiees
 * dans une liste immuable.
 */
public record ModFinding (
        String modId,
        String name,
        String file,
        String reason,
        List<String> evidence
) {

    public ModFinding {
        modId = modId == null ? "" : modId;
        // modId has already been normalized on the line above, so a null or blank name paired with
        // a null modId falls back to "" rather than null.
        name = name == null || name.isBlank() ? modId : name;
        file = file == null ? "" : file;
        reason = reason == null ? "" : reason;
        evidence = evidence == null ? List.of() : List.copyOf(evidence);
    }
}

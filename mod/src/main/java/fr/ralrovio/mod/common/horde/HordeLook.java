/*
 * Builds and reads aspect strings that bind a skin to species: look() pairs a real species path
 * with the species it is drawn as, on() limits a skin to one species, shown() resolves what a
 * species is drawn as, and dressed() decides whether a skin's aspects apply to a species. Species
 * are compared by path only, and a bare path is filled back to a full id by id().
 */
package fr.ralrovio.mod.common.horde;

import java.util.Collection;

/** Aspect strings that tie a skin's look to the species it is shown on. */
public final class HordeLook {
   public static final String MEGA = "mega:skin";
   private static final String LOOK = "look:";
   private static final String ON = "on:";
   private static final String SHINY = "shiny";

   private HordeLook() {
   }

   public static String look(String real, String shown) {
      return LOOK + path(real) + "=" + shown;
   }

   public static String on(String species) {
      return ON + path(species);
   }

   public static String shown(String species, Collection<String> aspects) {
      String real = path(species);

      for(String aspect : aspects) {
         int split = aspect.indexOf(61);
         if (aspect.startsWith("look:")
            && split > 0
            && aspect.substring("look:".length(), split).equals(real)) {
            // The first matching look wins; a species with no look aspect comes back unchanged and
            // is not passed through id().
            return id(aspect.substring(split + 1));
         }
      }

      return species;
   }

   public static boolean dressed(String species, Collection<String> skin) {
      String real = path(species);
      boolean plain = false;
      boolean limited = false;
      boolean listed = false;

      for(String aspect : skin) {
         if (!"shiny".equals(aspect) && !"mega:skin".equals(aspect)) {
            if (aspect.startsWith("look:")) {
               if (real.equals(realOf(aspect))) {
                  return true;
               }
            } else if (aspect.startsWith("on:")) {
               limited = true;
               listed |= aspect.substring("on:".length()).equals(real);
            } else {
               plain = true;
            }
         }
      }

      // Example: the aspects on:pikachu plus one plain aspect give true for cobblemon:pikachu but
      // false for cobblemon:eevee, while a skin holding only shiny or mega:skin gives false.
      return plain && (!limited || listed);
   }

   public static boolean ownMega(Collection<String> skin) {
      return skin.contains("mega:skin");
   }

   private static String realOf(String look) {
      int split = look.indexOf(61);
      return split < 0 ? "" : look.substring("look:".length(), split);
   }

   public static String id(String species) {
      return species.contains(":") ? species : "cobblemon:" + species;
   }

   public static String path(String species) {
      // When char 58 is absent, indexOf gives -1 and substring(0) keeps the whole string.
      return species.substring(species.indexOf(58) + 1);
   }
}

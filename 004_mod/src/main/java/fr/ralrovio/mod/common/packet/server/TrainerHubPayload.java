/*
 * Carries a server-built snapshot of a trainer hub screen as one immutable record, with its CODEC
 * for the network buffer. The snapshot covers profile data, level progress, three reward lists,
 * cosmetic tags, ranks, recipes, pokemon lists, skills and quests. The writer lambda walks every
 * field in a fixed order and puts each list's size before its elements. The reader lambda pulls
 * the values back in exactly that order and then calls the canonical constructor. Every record
 * here normalizes its inputs in a compact constructor: it replaces null or blank values with
 * defaults, clamps numbers and copies lists, so decoded and locally built instances follow the
 * same rules.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Component order here only fixes the constructor signature; the wire order is whatever CODEC
 * writes, so the writer and reader lambdas must change together when a field is added, removed or
 * moved.
 */
public record TrainerHubPayload(
        String page,
        String profileOwnerUuid,
        String profileOwnerName,
        int profileLikeCount,
        boolean profileLikedByViewer,
        int level,
        long experience,
        long currentLevelExperience,
        long nextLevelExperience,
        int skillPoints,
        long dailyResetRemainingMillis,
        List<LevelRewardEntry> levelRewards,
        List<QuestGroupRewardEntry> questGroupRewards,
        List<ExperienceSourceEntry> experienceSources,
        String trainerGrade,
        String pokedexProgress,
        String pokePassLevel,
        String selectedTag,
        String displayTagPreview,
        String tabTagPreview,
        String chatTagPreview,
        String rankedPlacement,
        List<TagEntry> tags,
        List<RankEntry> ranks,
        List<String> unlockedRecipes,
        List<PokemonEntry> party,
        List<PokemonEntry> showcasePokemon,
        List<PokemonChoiceEntry> pokemonChoices,
        List<SkillEntry> skills,
        List<QuestEntry> quests
) implements class_8710 {

    /**
     * Sentinel string for rankedPlacement; it is not blank, so the constructor keeps it, whereas a
     * null or blank placement becomes "-" instead.
     */
    public static final String UNRANKED_PLACEMENT = "__unranked__";
    /**
     * Identifier built through RalrovioCommon with the path "trainer_hub"; ID wraps it and is what
     * method_56479 returns for every instance.
     */
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_hub");
    public static final class_8710.class_9154<TrainerHubPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Pairs a writer lambda taking (packet, buf) with a reader lambda taking buf; the reader must
     * mirror the writer call for call, because any mismatch in count, order or value kind shifts
     * every later read. Each value is read back with the call that pairs with its writer:
     * method_10814 with method_19772, method_10804 with method_10816, method_52964 with
     * readBoolean, method_52974 with readLong and method_52940 with readDouble.
     */
    public static final class_9139<class_9129, TrainerHubPayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // Strings come from the already normalized components, so none is null when
                // written; page, for example, is "profile" if the record was built with null.
                buf.method_10814(packet.page);
                buf.method_10814(packet.profileOwnerUuid);
                buf.method_10814(packet.profileOwnerName);
                // Numbers written here were clamped by the constructor first, so a like count of
                // -3 was stored and sent as 0.
                buf.method_10804(packet.profileLikeCount);
                buf.method_52964(packet.profileLikedByViewer);
                buf.method_10804(packet.level);
                buf.method_52974(packet.experience);
                buf.method_52974(packet.currentLevelExperience);
                buf.method_52974(packet.nextLevelExperience);
                buf.method_10804(packet.skillPoints);
                buf.method_52974(packet.dailyResetRemainingMillis);
                // Every list goes out as its size followed by its elements, which lets the reader
                // presize an ArrayList and loop exactly that many times; the same pattern repeats
                // for each nested list below.
                buf.method_10804(packet.levelRewards.size());
                // Only entries that survived the constructor filter are sent, so every level
                // written in this loop is above 1.
                for (LevelRewardEntry entry : packet.levelRewards) {
                    buf.method_10804(entry.level());
                    buf.method_52974(entry.requiredExperience());
                    buf.method_10804(entry.visualsRewards().size());
                    // RewardEntry fields go out as type, name, quantity, customModelData; every
                    // reward loop in this writer uses that order, and every reader loop builds
                    // RewardEntry from the same four reads.
                    for (RewardEntry reward : entry.visualsRewards()) {
                        buf.method_10814(reward.type());
                        buf.method_10814(reward.name());
                        buf.method_10804(reward.quantity());
                        buf.method_10804(reward.customModelData());
                    }
                    // Lore lines are written inline in the same size-then-strings layout that
                    // writeStringList produces, which is why the reader can consume them with
                    // readStringList.
                    buf.method_10804(entry.loreRewards().size());
                    for (String line : entry.loreRewards()) {
                        buf.method_10814(line);
                    }
                }
                buf.method_10804(packet.questGroupRewards.size());
                for (QuestGroupRewardEntry entry : packet.questGroupRewards) {
                    buf.method_10814(entry.category());
                    buf.method_10814(entry.subcategory());
                    buf.method_52964(entry.completed());
                    buf.method_10804(entry.visualsRewards().size());
                    for (RewardEntry reward : entry.visualsRewards()) {
                        buf.method_10814(reward.type());
                        buf.method_10814(reward.name());
                        buf.method_10804(reward.quantity());
                        buf.method_10804(reward.customModelData());
                    }
                    buf.method_10804(entry.loreRewards().size());
                    for (String line : entry.loreRewards()) {
                        buf.method_10814(line);
                    }
                }
                // Each experience source sends its experience as a double, the only double in the
                // payload, and its actions before its visual rewards.
                buf.method_10804(packet.experienceSources.size());
                for (ExperienceSourceEntry source : packet.experienceSources) {
                    buf.method_10814(source.id());
                    buf.method_10814(source.displayName());
                    buf.method_10814(source.description());
                    buf.method_52940(source.experience());
                    buf.method_52964(source.variableExperience());
                    buf.method_10804(source.actions().size());
                    for (String action : source.actions()) {
                        buf.method_10814(action);
                    }
                    buf.method_10804(source.visualsRewards().size());
                    for (RewardEntry reward : source.visualsRewards()) {
                        buf.method_10814(reward.type());
                        buf.method_10814(reward.name());
                        buf.method_10804(reward.quantity());
                        buf.method_10804(reward.customModelData());
                    }
                    buf.method_10804(source.loreRewards().size());
                    for (String line : source.loreRewards()) {
                        buf.method_10814(line);
                    }
                }
                // Profile strings follow the three reward lists; the reader takes them in this
                // same order right after the experience sources.
                buf.method_10814(packet.trainerGrade);
                buf.method_10814(packet.pokedexProgress);
                buf.method_10814(packet.pokePassLevel);
                buf.method_10814(packet.selectedTag);
                buf.method_10814(packet.displayTagPreview);
                buf.method_10814(packet.tabTagPreview);
                buf.method_10814(packet.chatTagPreview);
                // rankedPlacement is either a caller value, UNRANKED_PLACEMENT or the "-" default,
                // all sent as plain strings.
                buf.method_10814(packet.rankedPlacement);

                // Per tag the order is id, displayName, loreObtain, loreObtained, preview,
                // selectedVariant, variants, selected, unlocked, source, price, currency,
                // priceText, purchasable; the reader passes arguments to TagEntry in that order.
                buf.method_10804(packet.tags.size());
                for (TagEntry tag : packet.tags) {
                    buf.method_10814(tag.id());
                    buf.method_10814(tag.displayName());
                    // writeStringList sends the size and then the lines, matching readStringList
                    // on the reading side.
                    writeStringList(buf, tag.loreObtain());
                    writeStringList(buf, tag.loreObtained());
                    buf.method_10814(tag.preview());
                    buf.method_10814(tag.selectedVariant());
                    // The variants written are the normalized list from TagEntry, so it is never
                    // empty and contains the preview variant; each variant goes out as chat then
                    // tab, matching readTagVariantList.
                    buf.method_10804(tag.variants().size());
                    for (TagVariant variant : tag.variants()) {
                        buf.method_10814(variant.chat());
                        buf.method_10814(variant.tab());
                    }
                    // purchasable was already forced to false for unlocked or zero-priced tags
                    // before it is written.
                    buf.method_52964(tag.selected());
                    buf.method_52964(tag.unlocked());
                    buf.method_10814(tag.source());
                    buf.method_52974(tag.price());
                    buf.method_10814(tag.currency());
                    buf.method_10814(tag.priceText());
                    buf.method_52964(tag.purchasable());
                }

                // Rank layout mixes plain strings with two string lists, lore and
                // confirmationLines; the reader takes lore with an inline loop and
                // confirmationLines with readStringList, and both consume the same
                // size-then-strings bytes.
                buf.method_10804(packet.ranks.size());
                for (RankEntry rank : packet.ranks) {
                    buf.method_10814(rank.id());
                    buf.method_10814(rank.displayName());
                    buf.method_10814(rank.tagCharacter());
                    buf.method_10814(rank.texture());
                    buf.method_52964(rank.unlocked());
                    buf.method_10814(rank.source());
                    buf.method_10804(rank.lore().size());
                    for (String line : rank.lore()) {
                        buf.method_10814(line);
                    }
                    buf.method_10814(rank.statusText());
                    buf.method_52974(rank.price());
                    buf.method_10814(rank.priceText());
                    buf.method_52964(rank.purchasable());
                    buf.method_10814(rank.confirmationTitle());
                    buf.method_10804(rank.confirmationLines().size());
                    for (String line : rank.confirmationLines()) {
                        buf.method_10814(line);
                    }
                    buf.method_10814(rank.confirmButtonText());
                    buf.method_10814(rank.cancelButtonText());
                }

                // Recipe identifiers are sent as a size-prefixed string list.
                buf.method_10804(packet.unlockedRecipes.size());
                for (String recipe : packet.unlockedRecipes) {
                    buf.method_10814(recipe);
                }

                // party, showcasePokemon and the pokemon inside each choice share one layout:
                // speciesId, displayName, level, aspects list, currentHealth, maxHealth, gender,
                // ballId, uuid.
                buf.method_10804(packet.party.size());
                for (PokemonEntry pokemon : packet.party) {
                    buf.method_10814(pokemon.speciesId());
                    buf.method_10814(pokemon.displayName());
                    buf.method_10804(pokemon.level());
                    buf.method_10804(pokemon.aspects().size());
                    for (String aspect : pokemon.aspects()) {
                        buf.method_10814(aspect);
                    }
                    // Health values are already normalized, so maxHealth is at least 1 and
                    // currentHealth lies between 0 and maxHealth.
                    buf.method_10804(pokemon.currentHealth());
                    buf.method_10804(pokemon.maxHealth());
                    buf.method_10814(pokemon.gender());
                    buf.method_10814(pokemon.ballId());
                    buf.method_10814(pokemon.uuid());
                }

                // Same layout as party, which is why the reader can decode these entries with
                // readPokemonEntry.
                buf.method_10804(packet.showcasePokemon.size());
                for (PokemonEntry pokemon : packet.showcasePokemon) {
                    buf.method_10814(pokemon.speciesId());
                    buf.method_10814(pokemon.displayName());
                    buf.method_10804(pokemon.level());
                    buf.method_10804(pokemon.aspects().size());
                    for (String aspect : pokemon.aspects()) {
                        buf.method_10814(aspect);
                    }
                    buf.method_10804(pokemon.currentHealth());
                    buf.method_10804(pokemon.maxHealth());
                    buf.method_10814(pokemon.gender());
                    buf.method_10814(pokemon.ballId());
                    buf.method_10814(pokemon.uuid());
                }

                buf.method_10804(packet.pokemonChoices.size());
                // Each choice writes its source string before the nested entry, so the reader must
                // read the source first; the PokemonChoiceEntry constructor guarantees pokemon()
                // is never null here.
                for (PokemonChoiceEntry choice : packet.pokemonChoices) {
                    buf.method_10814(choice.source());
                    PokemonEntry pokemon = choice.pokemon();
                    buf.method_10814(pokemon.speciesId());
                    buf.method_10814(pokemon.displayName());
                    buf.method_10804(pokemon.level());
                    buf.method_10804(pokemon.aspects().size());
                    for (String aspect : pokemon.aspects()) {
                        buf.method_10814(aspect);
                    }
                    buf.method_10804(pokemon.currentHealth());
                    buf.method_10804(pokemon.maxHealth());
                    buf.method_10814(pokemon.gender());
                    buf.method_10814(pokemon.ballId());
                    buf.method_10814(pokemon.uuid());
                }

                // After the skill's own fields, each skill level is written as level, description,
                // cost, the order the reader's SkillLevelEntry call depends on.
                buf.method_10804(packet.skills.size());
                for (SkillEntry skill : packet.skills) {
                    buf.method_10814(skill.id());
                    buf.method_10814(skill.category());
                    buf.method_10814(skill.categoryName());
                    buf.method_10814(skill.name());
                    buf.method_10814(skill.description());
                    buf.method_10814(skill.icon());
                    buf.method_10804(skill.requiredLevel());
                    buf.method_10804(skill.level());
                    buf.method_10804(skill.maxLevel());
                    buf.method_10804(skill.nextCost());
                    buf.method_52964(skill.canUpgrade());
                    buf.method_10804(skill.levels().size());
                    for (SkillLevelEntry level : skill.levels()) {
                        buf.method_10804(level.level());
                        buf.method_10814(level.description());
                        buf.method_10804(level.cost());
                    }
                }

                // Quest actions go out inline as a size-prefixed list that the reader takes with
                // readStringList; the five booleans follow in the fixed order daily, completed,
                // available, pinned, forcedPinned.
                buf.method_10804(packet.quests.size());
                for (QuestEntry quest : packet.quests) {
                    buf.method_10814(quest.id());
                    buf.method_10814(quest.title());
                    buf.method_10814(quest.description());
                    buf.method_10804(quest.actions().size());
                    for (String action : quest.actions()) {
                        buf.method_10814(action);
                    }
                    buf.method_10814(quest.category());
                    buf.method_10814(quest.subcategory());
                    buf.method_52964(quest.daily());
                    buf.method_52964(quest.completed());
                    buf.method_52964(quest.available());
                    buf.method_52964(quest.pinned());
                    buf.method_52964(quest.forcedPinned());
                    // amount is at least 1 after QuestEntry normalization, while progress is only
                    // kept at 0 or more and may exceed amount.
                    buf.method_10804(quest.progress());
                    buf.method_10804(quest.amount());
                    buf.method_10804(quest.visualsRewards().size());
                    for (RewardEntry reward : quest.visualsRewards()) {
                        buf.method_10814(reward.type());
                        buf.method_10814(reward.name());
                        buf.method_10804(reward.quantity());
                        buf.method_10804(reward.customModelData());
                    }
                    buf.method_10804(quest.loreRewards().size());
                    for (String line : quest.loreRewards()) {
                        buf.method_10814(line);
                    }
                }
            },
            buf -> {
                // Header values are read one per statement in writer order; the canonical
                // constructor at the end then re-applies every default and clamp to the decoded
                // values.
                String page = buf.method_19772();
                String profileOwnerUuid = buf.method_19772();
                String profileOwnerName = buf.method_19772();
                int profileLikeCount = buf.method_10816();
                boolean profileLikedByViewer = buf.readBoolean();
                int level = buf.method_10816();
                long experience = buf.readLong();
                long currentLevelExperience = buf.readLong();
                long nextLevelExperience = buf.readLong();
                int skillPoints = buf.method_10816();
                long dailyResetRemainingMillis = buf.readLong();
                // Each count read here also sizes the ArrayList, so it must be zero or more; an
                // ArrayList created with a negative capacity throws IllegalArgumentException.
                int levelRewardCount = buf.method_10816();
                List<LevelRewardEntry> levelRewards = new ArrayList<>(levelRewardCount);
                for (int index = 0; index < levelRewardCount; index++) {
                    int rewardLevel = buf.method_10816();
                    long requiredExperience = buf.readLong();
                    int rewardCount = buf.method_10816();
                    List<RewardEntry> rewards = new ArrayList<>(rewardCount);
                    for (int rewardIndex = 0; rewardIndex < rewardCount; rewardIndex++) {
                        // Java evaluates constructor arguments left to right, so the two string
                        // reads and two int reads consume type, name, quantity and customModelData
                        // in the writer's order.
                        rewards.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
                    }
                    // readStringList runs as the last argument, after the rewards loop, matching
                    // the writer sending loreRewards after visualsRewards; entries at level 1 or
                    // below would be dropped again by the payload constructor.
                    levelRewards.add(new LevelRewardEntry(rewardLevel, requiredExperience, rewards, readStringList(buf)));
                }
                // Quest group rewards are read as category, subcategory, completed, visual
                // rewards, then lore, as written.
                int questGroupRewardCount = buf.method_10816();
                List<QuestGroupRewardEntry> questGroupRewards = new ArrayList<>(questGroupRewardCount);
                for (int index = 0; index < questGroupRewardCount; index++) {
                    String category = buf.method_19772();
                    String subcategory = buf.method_19772();
                    boolean completed = buf.readBoolean();
                    int visualCount = buf.method_10816();
                    List<RewardEntry> visuals = new ArrayList<>(visualCount);
                    for (int visualIndex = 0; visualIndex < visualCount; visualIndex++) {
                        visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
                    }
                    questGroupRewards.add(new QuestGroupRewardEntry(category, subcategory, completed, visuals, readStringList(buf)));
                }
                int experienceSourceCount = buf.method_10816();
                List<ExperienceSourceEntry> experienceSources = new ArrayList<>(experienceSourceCount);
                for (int index = 0; index < experienceSourceCount; index++) {
                    String id = buf.method_19772();
                    String displayName = buf.method_19772();
                    String description = buf.method_19772();
                    // The only readDouble in the payload; ExperienceSourceEntry later turns NaN,
                    // infinite or negative values into 0.0.
                    double sourceExperience = buf.readDouble();
                    boolean variableExperience = buf.readBoolean();
                    // Actions are read before the visual rewards, mirroring the writer, and the
                    // lore list is read last inside the constructor call.
                    List<String> actions = readStringList(buf);
                    int visualCount = buf.method_10816();
                    List<RewardEntry> visuals = new ArrayList<>(visualCount);
                    for (int visualIndex = 0; visualIndex < visualCount; visualIndex++) {
                        visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
                    }
                    experienceSources.add(new ExperienceSourceEntry(id, displayName, description, sourceExperience, variableExperience, actions, visuals, readStringList(buf)));
                }
                // Profile strings are read back in the exact order the writer emitted them after
                // the experience sources.
                String trainerGrade = buf.method_19772();
                String pokedexProgress = buf.method_19772();
                String pokePassLevel = buf.method_19772();
                String selectedTag = buf.method_19772();
                String displayTagPreview = buf.method_19772();
                String tabTagPreview = buf.method_19772();
                String chatTagPreview = buf.method_19772();
                String rankedPlacement = buf.method_19772();

                // All fourteen TagEntry fields are read inside the constructor call and rely on
                // left-to-right argument evaluation; reordering these arguments or the record
                // components without changing the writer breaks decoding of every later field.
                int tagCount = buf.method_10816();
                List<TagEntry> tags = new ArrayList<>(tagCount);
                for (int index = 0; index < tagCount; index++) {
                    tags.add(new TagEntry(
                            buf.method_19772(),
                            buf.method_19772(),
                            readStringList(buf),
                            readStringList(buf),
                            buf.method_19772(),
                            buf.method_19772(),
                            readTagVariantList(buf),
                            buf.readBoolean(),
                            buf.readBoolean(),
                            buf.method_19772(),
                            buf.readLong(),
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.readBoolean()
                    ));
                }

                // Rank fields are read into locals in writer order before the record is built.
                int rankCount = buf.method_10816();
                List<RankEntry> ranks = new ArrayList<>(rankCount);
                for (int index = 0; index < rankCount; index++) {
                    String id = buf.method_19772();
                    String displayName = buf.method_19772();
                    String tagCharacter = buf.method_19772();
                    String texture = buf.method_19772();
                    boolean unlocked = buf.readBoolean();
                    String source = buf.method_19772();
                    // Lore uses an inline loop that consumes the same size-then-strings layout as
                    // readStringList.
                    int loreCount = buf.method_10816();
                    List<String> lore = new ArrayList<>(loreCount);
                    for (int loreIndex = 0; loreIndex < loreCount; loreIndex++) {
                        lore.add(buf.method_19772());
                    }
                    String statusText = buf.method_19772();
                    long price = buf.readLong();
                    String priceText = buf.method_19772();
                    boolean purchasable = buf.readBoolean();
                    String confirmationTitle = buf.method_19772();
                    List<String> confirmationLines = readStringList(buf);
                    String confirmButtonText = buf.method_19772();
                    String cancelButtonText = buf.method_19772();
                    ranks.add(new RankEntry(id, displayName, tagCharacter, texture, unlocked, source, lore, statusText, price, priceText, purchasable, confirmationTitle, confirmationLines, confirmButtonText, cancelButtonText));
                }

                // Recipes are read as a size-prefixed list of strings.
                int recipeCount = buf.method_10816();
                List<String> recipes = new ArrayList<>(recipeCount);
                for (int index = 0; index < recipeCount; index++) {
                    recipes.add(buf.method_19772());
                }

                // Party entries are read inline with the same field order that readPokemonEntry
                // uses, so either form consumes identical bytes.
                int partyCount = buf.method_10816();
                List<PokemonEntry> party = new ArrayList<>(partyCount);
                for (int index = 0; index < partyCount; index++) {
                    String speciesId = buf.method_19772();
                    String displayName = buf.method_19772();
                    int pokemonLevel = buf.method_10816();
                    int aspectCount = buf.method_10816();
                    List<String> aspects = new ArrayList<>(aspectCount);
                    for (int aspectIndex = 0; aspectIndex < aspectCount; aspectIndex++) {
                        aspects.add(buf.method_19772());
                    }
                    int currentHealth = buf.method_10816();
                    int maxHealth = buf.method_10816();
                    String gender = buf.method_19772();
                    String ballId = buf.method_19772();
                    String uuid = buf.method_19772();
                    party.add(new PokemonEntry(
                            speciesId,
                            displayName,
                            pokemonLevel,
                            aspects,
                            currentHealth,
                            maxHealth,
                            gender,
                            ballId,
                            uuid
                    ));
                }
                // Showcase entries share the party layout and are decoded by readPokemonEntry.
                int showcaseCount = buf.method_10816();
                List<PokemonEntry> showcasePokemon = new ArrayList<>(showcaseCount);
                for (int index = 0; index < showcaseCount; index++) {
                    showcasePokemon.add(readPokemonEntry(buf));
                }
                int pokemonChoiceCount = buf.method_10816();
                List<PokemonChoiceEntry> pokemonChoices = new ArrayList<>(pokemonChoiceCount);
                for (int index = 0; index < pokemonChoiceCount; index++) {
                    // The source string is read before the nested entry because arguments are
                    // evaluated left to right, matching the writer's order.
                    pokemonChoices.add(new PokemonChoiceEntry(buf.method_19772(), readPokemonEntry(buf)));
                }

                // Skill fields are read into locals in writer order, followed by the nested level
                // list.
                int skillCount = buf.method_10816();
                List<SkillEntry> skills = new ArrayList<>(skillCount);
                for (int index = 0; index < skillCount; index++) {
                    String id = buf.method_19772();
                    String category = buf.method_19772();
                    String categoryName = buf.method_19772();
                    String name = buf.method_19772();
                    String description = buf.method_19772();
                    String icon = buf.method_19772();
                    int requiredLevel = buf.method_10816();
                    int skillLevel = buf.method_10816();
                    int maxLevel = buf.method_10816();
                    int nextCost = buf.method_10816();
                    boolean canUpgrade = buf.readBoolean();
                    int levelCount = buf.method_10816();
                    List<SkillLevelEntry> levels = new ArrayList<>(levelCount);
                    for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
                        // SkillLevelEntry arguments read an int, a string and then an int,
                        // matching level, description, cost.
                        levels.add(new SkillLevelEntry(buf.method_10816(), buf.method_19772(), buf.method_10816()));
                    }
                    skills.add(new SkillEntry(id, category, categoryName, name, description, icon, requiredLevel, skillLevel, maxLevel, nextCost, canUpgrade, levels));
                }

                // Quest fields are read in writer order, with the five booleans in the same fixed
                // sequence.
                int questCount = buf.method_10816();
                List<QuestEntry> quests = new ArrayList<>(questCount);
                for (int index = 0; index < questCount; index++) {
                    String id = buf.method_19772();
                    String title = buf.method_19772();
                    String description = buf.method_19772();
                    List<String> actions = readStringList(buf);
                    String category = buf.method_19772();
                    String subcategory = buf.method_19772();
                    boolean daily = buf.readBoolean();
                    boolean completed = buf.readBoolean();
                    boolean available = buf.readBoolean();
                    boolean pinned = buf.readBoolean();
                    boolean forcedPinned = buf.readBoolean();
                    int progress = buf.method_10816();
                    int amount = buf.method_10816();
                    int visualCount = buf.method_10816();
                    List<RewardEntry> visuals = new ArrayList<>(visualCount);
                    for (int visualIndex = 0; visualIndex < visualCount; visualIndex++) {
                        visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
                    }
                    // loreRewards is read last, inside the constructor call, after the visual
                    // rewards loop has finished.
                    quests.add(new QuestEntry(id, title, description, actions, category, subcategory, daily, completed, available, pinned, forcedPinned, progress, amount, visuals, readStringList(buf)));
                }

                // The canonical constructor normalizes the decoded values, e.g. a decoded level of
                // 0 becomes 1 and a blank page becomes "profile".
                return new TrainerHubPayload(page, profileOwnerUuid, profileOwnerName, profileLikeCount, profileLikedByViewer, level, experience, currentLevelExperience, nextLevelExperience, skillPoints, dailyResetRemainingMillis, levelRewards, questGroupRewards, experienceSources, trainerGrade, pokedexProgress, pokePassLevel, selectedTag, displayTagPreview, tabTagPreview, chatTagPreview, rankedPlacement, tags, ranks, recipes, party, showcasePokemon, pokemonChoices, skills, quests);
            }
    );

    /**
     * Normalizes every component before assignment: null or blank display strings get defaults,
     * counters are clamped, and lists are replaced by unmodifiable copies, so later changes to the
     * caller's lists do not reach the record.
     */
    public TrainerHubPayload {
        // page defaults to "profile" when null or blank but is otherwise kept untrimmed.
        page = page != null && !page.isBlank() ? page : "profile";
        // Owner UUID and name are trimmed, and null becomes an empty string, so an empty owner
        // UUID is a possible value.
        profileOwnerUuid = profileOwnerUuid == null ? "" : profileOwnerUuid.trim();
        profileOwnerName = profileOwnerName == null ? "" : profileOwnerName.trim();
        // Lower bounds are 0 for likes, experience values, skill points and the reset timer, and 1
        // for level; e.g. level -5 becomes 1.
        profileLikeCount = Math.max(0, profileLikeCount);
        level = Math.max(1, level);
        experience = Math.max(0L, experience);
        currentLevelExperience = Math.max(0L, currentLevelExperience);
        skillPoints = Math.max(0, skillPoints);
        dailyResetRemainingMillis = Math.max(0L, dailyResetRemainingMillis);
        // Null entries and entries at level 1 or below are removed; LevelRewardEntry already
        // raises levels below 1 to 1, so a reward built for level 0 ends up dropped here.
        // Stream.toList returns an unmodifiable list, so this component needs no List.copyOf.
        levelRewards = levelRewards == null ? List.of() : levelRewards.stream().filter(entry -> entry != null && entry.level() > 1).toList();
        // List.copyOf throws NullPointerException on null elements, so these lists must not
        // contain null entries, unlike levelRewards, which filters them out.
        questGroupRewards = List.copyOf(questGroupRewards == null ? List.of() : questGroupRewards);
        experienceSources = List.copyOf(experienceSources == null ? List.of() : experienceSources);
        // Fallback display texts for profile statistics that are null or blank.
        trainerGrade = trainerGrade != null && !trainerGrade.isBlank() ? trainerGrade : "Aucun";
        pokedexProgress = pokedexProgress != null && !pokedexProgress.isBlank() ? pokedexProgress : "0%";
        pokePassLevel = pokePassLevel != null && !pokePassLevel.isBlank() ? pokePassLevel : "Niveau 0";
        // Tag previews only turn null into empty; their content is not trimmed.
        selectedTag = selectedTag == null ? "" : selectedTag;
        displayTagPreview = displayTagPreview == null ? "" : displayTagPreview;
        tabTagPreview = tabTagPreview == null ? "" : tabTagPreview;
        chatTagPreview = chatTagPreview == null ? "" : chatTagPreview;
        // A null or blank placement becomes "-"; UNRANKED_PLACEMENT passes through because it is
        // not blank.
        rankedPlacement = rankedPlacement != null && !rankedPlacement.isBlank() ? rankedPlacement : "-";
        tags = List.copyOf(tags == null ? List.of() : tags);
        ranks = List.copyOf(ranks == null ? List.of() : ranks);
        unlockedRecipes = List.copyOf(unlockedRecipes == null ? List.of() : unlockedRecipes);
        party = List.copyOf(party == null ? List.of() : party);
        showcasePokemon = List.copyOf(showcasePokemon == null ? List.of() : showcasePokemon);
        pokemonChoices = List.copyOf(pokemonChoices == null ? List.of() : pokemonChoices);
        skills = List.copyOf(skills == null ? List.of() : skills);
        quests = List.copyOf(quests == null ? List.of() : quests);
    }

    /**
     * Returns the shared ID built from PACKET_ID, so every instance reports the same payload type.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One pokemon as shown in the hub; it is encoded in the same nine-value layout in party,
     * showcase and choice lists.
     */
    public record PokemonEntry(String speciesId, String displayName, int level, List<String> aspects, int currentHealth, int maxHealth, String gender, String ballId, String uuid) {
        public PokemonEntry {
            speciesId = speciesId == null ? "" : speciesId;
            displayName = displayName == null ? "" : displayName;
            // level only floors at 0 here, while the payload's own level floors at 1.
            level = Math.max(0, level);
            aspects = List.copyOf(aspects == null ? List.of() : aspects);
            // maxHealth is clamped first because the currentHealth clamp uses the normalized
            // value; currentHealth 30 with maxHealth 0 gives maxHealth 1 and currentHealth 1, and
            // currentHealth -4 with maxHealth 20 gives 0.
            maxHealth = Math.max(1, maxHealth);
            currentHealth = Math.max(0, Math.min(currentHealth, maxHealth));
            gender = gender == null ? "" : gender;
            // A null or blank ball id falls back to the default poke ball identifier; uuid is
            // trimmed, with null becoming empty.
            ballId = ballId == null || ballId.isBlank() ? "cobblemon:poke_ball" : ballId;
            uuid = uuid == null ? "" : uuid.trim();
        }
    }

    /**
     * Pairs a pokemon entry with a source label that the writer sends before the entry itself.
     */
    public record PokemonChoiceEntry(String source, PokemonEntry pokemon) {
        public PokemonChoiceEntry {
            // source defaults to "PC" when null or blank and is trimmed otherwise.
            source = source == null || source.isBlank() ? "PC" : source.trim();
            // A null pokemon is replaced by an empty placeholder with level 0, maxHealth 1 and the
            // default ball id, so the writer can always read its fields.
            pokemon = pokemon == null ? new PokemonEntry("", "", 0, List.of(), 0, 1, "", "cobblemon:poke_ball", "") : pokemon;
        }
    }

    /**
     * Reads a size and then that many strings, the layout produced by writeStringList and by the
     * writer's inline lore and action loops; the returned ArrayList is mutable, and the record
     * constructors copy it.
     */
    private static List<String> readStringList(class_9129 buf) {
        int count = buf.method_10816();
        List<String> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buf.method_19772());
        }
        return values;
    }

    /**
     * Writes the size first and then each string in list order; values must not be null because
     * size() is called on it directly.
     */
    private static void writeStringList(class_9129 buf, List<String> values) {
        buf.method_10804(values.size());
        for (String value : values) {
            buf.method_10814(value);
        }
    }

    /**
     * Reads a size and then a chat and a tab string per variant, evaluated left to right,
     * mirroring the writer's variant loop; each TagVariant normalizes itself on construction.
     */
    private static List<TagVariant> readTagVariantList(class_9129 buf) {
        int count = buf.method_10816();
        List<TagVariant> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(new TagVariant(buf.method_19772(), buf.method_19772()));
        }
        return values;
    }

    /**
     * Decodes one entry in the order speciesId, displayName, level, aspects, currentHealth,
     * maxHealth, gender, ballId, uuid, the same order the writer uses for party, showcase and
     * choice entries.
     */
    private static PokemonEntry readPokemonEntry(class_9129 buf) {
        String speciesId = buf.method_19772();
        String displayName = buf.method_19772();
        int pokemonLevel = buf.method_10816();
        int aspectCount = buf.method_10816();
        List<String> aspects = new ArrayList<>(aspectCount);
        for (int aspectIndex = 0; aspectIndex < aspectCount; aspectIndex++) {
            aspects.add(buf.method_19772());
        }
        int currentHealth = buf.method_10816();
        int maxHealth = buf.method_10816();
        String gender = buf.method_19772();
        String ballId = buf.method_19772();
        String uuid = buf.method_19772();
        return new PokemonEntry(speciesId, displayName, pokemonLevel, aspects, currentHealth, maxHealth, gender, ballId, uuid);
    }

    /**
     * Returns the trimmed text before the first "<color:" marker, or the whole trimmed text when
     * there is none, and "" for null or blank input; " Hero <color:gold>x" becomes "Hero", and
     * "<color:gold>Hero" becomes "" because the marker sits at index 0.
     */
    private static String stripTrailingNameColor(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String cleaned = value.trim();
        int colorTagIndex = cleaned.indexOf("<color:");
        return colorTagIndex >= 0 ? cleaned.substring(0, colorTagIndex).trim() : cleaned;
    }

    /**
     * One cosmetic tag; the constructor guarantees a non-empty variants list that includes a
     * variant whose chat equals the trimmed preview, placed first when it had to be added.
     */
    public record TagEntry(String id, String displayName, List<String> loreObtain, List<String> loreObtained, String preview, String selectedVariant, List<TagVariant> variants, boolean selected, boolean unlocked, String source, long price, String currency, String priceText, boolean purchasable) {
        public TagEntry {
            id = id == null ? "" : id;
            // displayName falls back to id, and preview then falls back to the resolved
            // displayName, so a tag given only an id uses that id for both.
            displayName = displayName != null && !displayName.isBlank() ? displayName : id;
            loreObtain = List.copyOf(loreObtain == null ? List.of() : loreObtain);
            loreObtained = List.copyOf(loreObtained == null ? List.of() : loreObtained);
            preview = preview != null && !preview.isBlank() ? preview : displayName;
            selectedVariant = selectedVariant == null ? "" : selectedVariant.trim();
            List<TagVariant> cleanVariants = new ArrayList<>();
            // Variants that are null or have a blank chat are skipped; since TagVariant copies tab
            // into a blank chat, only variants whose two parts are both blank are dropped.
            for (TagVariant variant : variants == null ? List.<TagVariant>of() : variants) {
                if (variant != null && !variant.chat().isBlank()) {
                    cleanVariants.add(variant);
                }
            }
            // With no usable variant left, one is built from preview: its chat is preview trimmed
            // by TagVariant, and its tab is preview with any color marker removed.
            if (cleanVariants.isEmpty()) {
                cleanVariants.add(new TagVariant(preview, stripTrailingNameColor(preview)));
            }
            // If the trimmed preview is not among the variants' chat values, a variant for it is
            // inserted at index 0; with preview " Hero " and no variants, the fallback above
            // already yields chat "Hero", so nothing is added twice.
            String previewValue = preview.trim();
            if (cleanVariants.stream().noneMatch(variant -> variant.chat().equals(previewValue))) {
                cleanVariants.add(0, new TagVariant(previewValue, stripTrailingNameColor(previewValue)));
            }
            // A working ArrayList is used until here because add(0, ...) must insert at the front;
            // the result is then copied into an unmodifiable list.
            variants = List.copyOf(cleanVariants);
            source = source == null ? "" : source;
            price = Math.max(0L, price);
            currency = currency == null ? "" : currency.trim();
            priceText = priceText == null ? "" : priceText.trim();
            // A tag is purchasable only when the flag was set, it is still locked and its clamped
            // price is above 0; e.g. price -10 becomes 0 and purchasable becomes false.
            purchasable = purchasable && !unlocked && price > 0;
        }
    }

    /**
     * Chat and tab forms of a tag; each side is trimmed and fills in the other when it is blank.
     */
    public record TagVariant(String chat, String tab) {
        public TagVariant {
            chat = chat == null ? "" : chat.trim();
            tab = tab == null ? "" : tab.trim();
            // A blank chat takes the tab text as it is, while a blank tab takes chat with its
            // color marker removed; if both are blank, both stay empty.
            if (chat.isBlank() && !tab.isBlank()) {
                chat = tab;
            }
            if (tab.isBlank() && !chat.isBlank()) {
                tab = stripTrailingNameColor(chat);
            }
        }
    }

    /**
     * Rank card data; only displayName and the two button labels get non-empty defaults, while the
     * other strings just turn null into empty and keep their content untrimmed.
     */
    public record RankEntry(String id, String displayName, String tagCharacter, String texture, boolean unlocked, String source, List<String> lore, String statusText, long price, String priceText, boolean purchasable, String confirmationTitle, List<String> confirmationLines, String confirmButtonText, String cancelButtonText) {
        public RankEntry {
            id = id == null ? "" : id;
            // displayName falls back to id when null or blank.
            displayName = displayName != null && !displayName.isBlank() ? displayName : id;
            tagCharacter = tagCharacter == null ? "" : tagCharacter;
            texture = texture == null ? "" : texture;
            source = source == null ? "" : source;
            lore = List.copyOf(lore == null ? List.of() : lore);
            statusText = statusText == null ? "" : statusText;
            price = Math.max(0L, price);
            priceText = priceText == null ? "" : priceText;
            confirmationTitle = confirmationTitle == null ? "" : confirmationTitle;
            confirmationLines = List.copyOf(confirmationLines == null ? List.of() : confirmationLines);
            // Button labels default to "Acheter" and "Annuler" when null or blank.
            confirmButtonText = confirmButtonText == null || confirmButtonText.isBlank() ? "Acheter" : confirmButtonText;
            cancelButtonText = cancelButtonText == null || cancelButtonText.isBlank() ? "Annuler" : cancelButtonText;
        }
    }

    /**
     * One skill card with its per-level steps; the category fields resolve in order so that the
     * name shown for a category is never empty.
     */
    public record SkillEntry(String id, String category, String categoryName, String name, String description, String icon, int requiredLevel, int level, int maxLevel, int nextCost, boolean canUpgrade, List<SkillLevelEntry> levels) {
        public SkillEntry {
            id = id == null ? "" : id;
            // category is resolved first because categoryName falls back to it, so a null category
            // and a null categoryName both become "general".
            category = category == null || category.isBlank() ? "general" : category;
            categoryName = categoryName == null || categoryName.isBlank() ? category : categoryName;
            // name falls back to id, and icon falls back to a nether star item id when null or
            // blank.
            name = name == null || name.isBlank() ? id : name;
            description = description == null ? "" : description;
            icon = icon == null || icon.isBlank() ? "minecraft:nether_star" : icon;
            // requiredLevel, level and nextCost floor at 0, and maxLevel floors at 1; level is not
            // capped by maxLevel, and canUpgrade is kept as given.
            requiredLevel = Math.max(0, requiredLevel);
            level = Math.max(0, level);
            maxLevel = Math.max(1, maxLevel);
            nextCost = Math.max(0, nextCost);
            levels = List.copyOf(levels == null ? List.of() : levels);
        }
    }

    /**
     * One step of a skill; level floors at 1, cost floors at 0, and a null description becomes
     * empty.
     */
    public record SkillLevelEntry(int level, String description, int cost) {
        public SkillLevelEntry {
            level = Math.max(1, level);
            description = description == null ? "" : description;
            cost = Math.max(0, cost);
        }
    }

    /**
     * One quest row with its flags, progress counters and rewards.
     */
    public record QuestEntry(String id, String title, String description, List<String> actions, String category, String subcategory, boolean daily, boolean completed, boolean available, boolean pinned, boolean forcedPinned, int progress, int amount, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public QuestEntry {
            id = id == null ? "" : id;
            // title falls back to id when null or blank.
            title = title != null && !title.isBlank() ? title : id;
            description = description == null ? "" : description;
            actions = List.copyOf(actions == null ? List.of() : actions);
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            // progress floors at 0 and amount at 1, with no bound linking the two, so progress can
            // exceed amount.
            progress = Math.max(0, progress);
            amount = Math.max(1, amount);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    /**
     * Rewards tied to a level; level floors at 1 here, and the payload constructor then drops any
     * entry at level 1.
     */
    public record LevelRewardEntry(int level, long requiredExperience, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public LevelRewardEntry {
            level = Math.max(1, level);
            requiredExperience = Math.max(0L, requiredExperience);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    /**
     * Rewards for a quest category and subcategory pair, with a completed flag; null strings
     * become empty.
     */
    public record QuestGroupRewardEntry(String category, String subcategory, boolean completed, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public QuestGroupRewardEntry {
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    /**
     * One way of earning experience, with its actions and rewards; displayName falls back to id.
     */
    public record ExperienceSourceEntry(String id, String displayName, String description, double experience, boolean variableExperience, List<String> actions, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public ExperienceSourceEntry {
            id = id == null ? "" : id;
            displayName = displayName != null && !displayName.isBlank() ? displayName : id;
            description = description == null ? "" : description;
            // NaN and infinite values become 0.0 and negatives are raised to 0.0; e.g. -2.5 gives
            // 0.0, while 12.5 stays 12.5.
            experience = Double.isFinite(experience) ? Math.max(0.0D, experience) : 0.0D;
            actions = List.copyOf(actions == null ? List.of() : actions);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    /**
     * One displayed reward, normalized so that type is never blank and quantity is never below 1.
     */
    public record RewardEntry(String type, String name, int quantity, int customModelData) {
        /**
         * Convenience constructor that delegates to the canonical one with customModelData 0.
         */
        public RewardEntry(String type, String name, int quantity) {
            this(type, name, quantity, 0);
        }

        public RewardEntry {
            // type is trimmed and lowercased with Locale.ROOT, which avoids locale-specific case
            // rules, and defaults to "itemstack"; " ItemStack " becomes "itemstack".
            type = type != null && !type.isBlank() ? type.trim().toLowerCase(Locale.ROOT) : "itemstack";
            name = name == null ? "" : name.trim();
            // quantity floors at 1 and customModelData at 0, after name has been trimmed, with
            // null becoming empty.
            quantity = Math.max(1, quantity);
            customModelData = Math.max(0, customModelData);
        }
    }
}

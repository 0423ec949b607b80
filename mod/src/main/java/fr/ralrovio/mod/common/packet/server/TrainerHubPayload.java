/*
 * Carries one snapshot of a trainer hub screen: profile, levels and experience, boosts, rewards,
 * cosmetic tags, ranks, Pokemon lists, skills, quests and unread features, all in one record sent
 * as a single packet. CODEC writes every component in a fixed order and reads it back in that same
 * order. Any field added, removed or reordered on one side must change on the other at the same
 * position. The compact constructors of the outer record and of each nested entry record turn
 * nulls into defaults and clamp numbers. They run on every construction, including the one done by
 * the decoder, so both ends hold values normalized the same way. The private static helpers read
 * and write the repeated list shapes and the tag-variant text cleanup.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The components are declared roughly in wire order, but only the CODEC lambdas fix the actual
 * layout. The compact constructor below replaces nulls and clamps numbers before any instance can
 * be encoded. It covers every top-level string and list, so the encoder never meets a null there.
 * Many list components are wrapped with List.copyOf, and the two hover lists and the filtered
 * boost and reward lists come from Stream.toList. Either way, those components cannot be modified
 * after construction.
 */
public record TrainerHubPayload(String page, String profileOwnerUuid, String profileOwnerName,
                                int profileLikeCount, boolean profileLikedByViewer, boolean cosmeticsAllowed,
                                int level, long experience, long currentLevelExperience, long nextLevelExperience,
                                int skillPoints, int talentResetCooldownDays, long talentResetRemainingMillis,
                                String talentResetPriceText, List<String> talentResetAvailableHover, List<String> talentResetCooldownHover,
                                long dailyResetRemainingMillis, long weeklyResetRemainingMillis,
                                double personalExperienceBoostPercent, long personalExperienceBoostRemainingMillis,
                                double serverExperienceBoostPercent, long serverExperienceBoostRemainingMillis,
                                double permanentExperienceBoostPercent,
                                List<PermanentExperienceBoostEntry> permanentExperienceBoosts,
                                List<LevelRewardEntry> levelRewards,
                                List<QuestGroupRewardEntry> questGroupRewards,
                                List<ExperienceSourceEntry> experienceSources,
                                String trainerGrade, String pokedexProgress, String pokePassLevel,
                                String selectedTag, String displayTagPreview, String tabTagPreview, String chatTagPreview,
                                String rankedPlacement,
                                List<TagEntry> tags, List<RankEntry> ranks,
                                List<String> unlockedRecipes,
                                List<PokemonEntry> party, List<PokemonEntry> showcasePokemon,
                                List<PokemonChoiceEntry> pokemonChoices,
                                List<SkillEntry> skills, List<QuestEntry> quests,
                                List<String> unreadFeatures) implements class_8710 {
    // Public marker value for rankedPlacement. It is not blank, so the constructor passes it
    // through unchanged, whereas a blank placement becomes "-".
    public static final String UNRANKED_PLACEMENT = "__unranked__";
    // Packet identifier built through RalrovioCommon under the path "trainer_hub". ID wraps it,
    // and every instance reports that one ID from method_56479.
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_hub");
    public static final class_8710.class_9154<TrainerHubPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    // Encoder half of the codec. It writes components strictly in sequence with no tags or lengths
    // other than list counts, so the decoder lambda below depends on this exact order. Inserting a
    // write here without the matching read there shifts every later field.
    public static final class_9139<class_9129, TrainerHubPayload> CODEC = class_9139.method_56438((payload, buf) -> {
        buf.method_10814(payload.page);
        buf.method_10814(payload.profileOwnerUuid);
        buf.method_10814(payload.profileOwnerName);
        // Integer counts and values go through method_10804 and come back through method_10816.
        // Longs come back with readLong, doubles with readDouble and booleans with readBoolean, so
        // each write call here fixes which read call the decoder must use at the same position.
        buf.method_10804(payload.profileLikeCount);
        buf.method_52964(payload.profileLikedByViewer);
        buf.method_52964(payload.cosmeticsAllowed);
        buf.method_10804(payload.level);
        buf.method_52974(payload.experience);
        buf.method_52974(payload.currentLevelExperience);
        buf.method_52974(payload.nextLevelExperience);
        buf.method_10804(payload.skillPoints);
        buf.method_10804(payload.talentResetCooldownDays);
        buf.method_52974(payload.talentResetRemainingMillis);
        buf.method_10814(payload.talentResetPriceText);
        // Each hover list is written as its size followed by its strings. The constructor has
        // already dropped null lines from these two lists, so every element written is a real
        // string.
        writeStringList(buf, payload.talentResetAvailableHover);
        writeStringList(buf, payload.talentResetCooldownHover);
        buf.method_52974(payload.dailyResetRemainingMillis);
        buf.method_52974(payload.weeklyResetRemainingMillis);
        buf.method_52940(payload.personalExperienceBoostPercent);
        buf.method_52974(payload.personalExperienceBoostRemainingMillis);
        buf.method_52940(payload.serverExperienceBoostPercent);
        buf.method_52974(payload.serverExperienceBoostRemainingMillis);
        buf.method_52940(payload.permanentExperienceBoostPercent);
        // Every list is sent as a count followed by that many entries, so the reader knows how
        // many to consume. The boosts written here are the ones left after the constructor drops
        // null entries, blank sources and percents at or below zero.
        buf.method_10804(payload.permanentExperienceBoosts.size());
        for (PermanentExperienceBoostEntry boost : payload.permanentExperienceBoosts) {
            buf.method_10814(boost.source());
            buf.method_52940(boost.percent());
        }
        // Only level rewards whose level is above 1 survive the constructor, so the count written
        // is that of the filtered list. Each entry nests two counted lists, visual rewards then
        // lore. The lore is written inline here but read back with readStringList, which expects
        // the same count-then-strings shape.
        buf.method_10804(payload.levelRewards.size());
        for (LevelRewardEntry levelReward : payload.levelRewards) {
            buf.method_10804(levelReward.level());
            buf.method_52974(levelReward.requiredExperience());
            buf.method_10804(levelReward.visualsRewards().size());
            for (RewardEntry reward : levelReward.visualsRewards()) {
                buf.method_10814(reward.type());
                buf.method_10814(reward.name());
                buf.method_10804(reward.quantity());
                buf.method_10804(reward.customModelData());
            }
            buf.method_10804(levelReward.loreRewards().size());
            for (String lore : levelReward.loreRewards()) {
                buf.method_10814(lore);
            }
        }
        // Quest group rewards use the same inner layout as level rewards: header fields, then
        // counted visual rewards of four fields each, then counted lore lines.
        buf.method_10804(payload.questGroupRewards.size());
        for (QuestGroupRewardEntry groupReward : payload.questGroupRewards) {
            buf.method_10814(groupReward.category());
            buf.method_10814(groupReward.subcategory());
            buf.method_52964(groupReward.completed());
            buf.method_10804(groupReward.visualsRewards().size());
            for (RewardEntry reward : groupReward.visualsRewards()) {
                buf.method_10814(reward.type());
                buf.method_10814(reward.name());
                buf.method_10804(reward.quantity());
                buf.method_10804(reward.customModelData());
            }
            buf.method_10804(groupReward.loreRewards().size());
            for (String lore : groupReward.loreRewards()) {
                buf.method_10814(lore);
            }
        }
        // Each experience source carries three counted lists in this order: actions, visual
        // rewards and lore. The decoder reads actions and lore with readStringList and the visuals
        // with an explicit loop.
        buf.method_10804(payload.experienceSources.size());
        for (ExperienceSourceEntry source : payload.experienceSources) {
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
            for (String lore : source.loreRewards()) {
                buf.method_10814(lore);
            }
        }
        buf.method_10814(payload.trainerGrade);
        buf.method_10814(payload.pokedexProgress);
        buf.method_10814(payload.pokePassLevel);
        buf.method_10814(payload.selectedTag);
        buf.method_10814(payload.displayTagPreview);
        buf.method_10814(payload.tabTagPreview);
        buf.method_10814(payload.chatTagPreview);
        // A blank placement was already replaced by "-" in the constructor, so the client never
        // receives an empty placement.
        buf.method_10814(payload.rankedPlacement);
        // Tag variants are written inline as chat then tab pairs. readTagVariantList reads them
        // back in that pair order. The variant list always includes one entry whose chat equals
        // the trimmed preview, because TagEntry adds it when missing.
        buf.method_10804(payload.tags.size());
        for (TagEntry tag : payload.tags) {
            buf.method_10814(tag.id());
            buf.method_10814(tag.displayName());
            writeStringList(buf, tag.loreObtain());
            writeStringList(buf, tag.loreObtained());
            buf.method_10814(tag.preview());
            buf.method_10814(tag.selectedVariant());
            buf.method_10804(tag.variants().size());
            for (TagVariant variant : tag.variants()) {
                buf.method_10814(variant.chat());
                buf.method_10814(variant.tab());
            }
            buf.method_52964(tag.selected());
            buf.method_52964(tag.unlocked());
            buf.method_10814(tag.source());
            buf.method_52974(tag.price());
            buf.method_10814(tag.currency());
            buf.method_10814(tag.priceText());
            buf.method_52964(tag.purchasable());
        }
        // Rank lore and confirmation lines are both written as a count followed by strings. The
        // decoder reads lore with a loop and confirmation lines with readStringList, and both
        // match this shape.
        buf.method_10804(payload.ranks.size());
        for (RankEntry rank : payload.ranks) {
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
            buf.method_10814(rank.kitId());
            buf.method_10814(rank.kitName());
        }
        buf.method_10804(payload.unlockedRecipes.size());
        for (String recipe : payload.unlockedRecipes) {
            buf.method_10814(recipe);
        }
        // Party, showcase and choice Pokemon share one nine-part layout: species, name, level,
        // counted aspects, current and max health, gender, ball id and uuid. A change to it must
        // be made in all three writers here and in both readers, the inline party loop and
        // readPokemonEntry.
        buf.method_10804(payload.party.size());
        for (PokemonEntry pokemon : payload.party) {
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
        buf.method_10804(payload.showcasePokemon.size());
        for (PokemonEntry pokemon : payload.showcasePokemon) {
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
        buf.method_10804(payload.pokemonChoices.size());
        for (PokemonChoiceEntry choice : payload.pokemonChoices) {
            // The choice source is written before its Pokemon, so PokemonChoiceEntry's decoding
            // reads the source string first and then calls readPokemonEntry.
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
        // After its header fields, each skill ends with a counted list of level entries. Each
        // level entry is written as level, description and cost, and SkillLevelEntry's decoding
        // reads them in that order.
        buf.method_10804(payload.skills.size());
        for (SkillEntry skill : payload.skills) {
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
        buf.method_10804(payload.quests.size());
        for (QuestEntry quest : payload.quests) {
            buf.method_10814(quest.id());
            buf.method_10814(quest.title());
            buf.method_10814(quest.description());
            buf.method_10804(quest.actions().size());
            for (String action : quest.actions()) {
                buf.method_10814(action);
            }
            buf.method_10814(quest.category());
            buf.method_10814(quest.subcategory());
            // The cadence travels as its enum constant name. The decoder turns it back with
            // TrainerQuestCadence.from, and QuestEntry replaces a null result with STANDARD.
            buf.method_10814(quest.cadence().name());
            buf.method_10804(quest.requiredLevel());
            buf.method_52964(quest.completed());
            buf.method_52964(quest.available());
            buf.method_52964(quest.pinned());
            buf.method_52964(quest.forcedPinned());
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
            for (String lore : quest.loreRewards()) {
                buf.method_10814(lore);
            }
        }
        // Unread features are the last item on the wire, and the decoder reads them last as well.
        writeStringList(buf, payload.unreadFeatures);
    }, buf -> {
        String page = buf.method_19772();
        String profileOwnerUuid = buf.method_19772();
        String profileOwnerName = buf.method_19772();
        int profileLikeCount = buf.method_10816();
        boolean profileLikedByViewer = buf.readBoolean();
        boolean cosmeticsAllowed = buf.readBoolean();
        int level = buf.method_10816();
        long experience = buf.readLong();
        long currentLevelExperience = buf.readLong();
        long nextLevelExperience = buf.readLong();
        int skillPoints = buf.method_10816();
        int talentResetCooldownDays = buf.method_10816();
        long talentResetRemainingMillis = buf.readLong();
        String talentResetPriceText = buf.method_19772();
        List<String> talentResetAvailableHover = readStringList(buf);
        List<String> talentResetCooldownHover = readStringList(buf);
        long dailyResetRemainingMillis = buf.readLong();
        long weeklyResetRemainingMillis = buf.readLong();
        double personalExperienceBoostPercent = buf.readDouble();
        long personalExperienceBoostRemainingMillis = buf.readLong();
        double serverExperienceBoostPercent = buf.readDouble();
        long serverExperienceBoostRemainingMillis = buf.readLong();
        double permanentExperienceBoostPercent = buf.readDouble();
        int permanentExperienceBoostCount = buf.method_10816();
        // The list is pre-sized from the decoded count and then filled by a loop running exactly
        // that many times.
        List<PermanentExperienceBoostEntry> permanentExperienceBoosts = new ArrayList<>(permanentExperienceBoostCount);
        for (int i = 0; i < permanentExperienceBoostCount; i++) {
            // Java evaluates constructor arguments left to right, so the source string is read
            // before the percent double, matching the encoder's order.
            permanentExperienceBoosts.add(new PermanentExperienceBoostEntry(buf.method_19772(), buf.readDouble()));
        }
        int levelRewardCount = buf.method_10816();
        List<LevelRewardEntry> levelRewards = new ArrayList<>(levelRewardCount);
        for (int i = 0; i < levelRewardCount; i++) {
            int rewardLevel = buf.method_10816();
            long requiredExperience = buf.readLong();
            int rewardCount = buf.method_10816();
            List<RewardEntry> rewards = new ArrayList<>(rewardCount);
            for (int j = 0; j < rewardCount; j++) {
                // The four reads run left to right as type, name, quantity and customModelData,
                // matching the four writes per reward in the encoder.
                rewards.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
            }
            // readStringList is the last argument, so the lore is consumed only after the reward
            // loop has finished. That matches the encoder, which writes lore after the visual
            // rewards.
            levelRewards.add(new LevelRewardEntry(rewardLevel, requiredExperience, rewards, readStringList(buf)));
        }
        int questGroupRewardCount = buf.method_10816();
        List<QuestGroupRewardEntry> questGroupRewards = new ArrayList<>(questGroupRewardCount);
        for (int i = 0; i < questGroupRewardCount; i++) {
            String category = buf.method_19772();
            String subcategory = buf.method_19772();
            boolean completed = buf.readBoolean();
            int visualCount = buf.method_10816();
            List<RewardEntry> visuals = new ArrayList<>(visualCount);
            for (int j = 0; j < visualCount; j++) {
                visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
            }
            // As with level rewards, the lore list is read after the visuals, through the final
            // constructor argument.
            questGroupRewards.add(new QuestGroupRewardEntry(category, subcategory, completed, visuals, readStringList(buf)));
        }
        int experienceSourceCount = buf.method_10816();
        List<ExperienceSourceEntry> experienceSources = new ArrayList<>(experienceSourceCount);
        for (int i = 0; i < experienceSourceCount; i++) {
            String id = buf.method_19772();
            String displayName = buf.method_19772();
            String description = buf.method_19772();
            double sourceExperience = buf.readDouble();
            boolean variableExperience = buf.readBoolean();
            List<String> actions = readStringList(buf);
            int visualCount = buf.method_10816();
            List<RewardEntry> visuals = new ArrayList<>(visualCount);
            for (int j = 0; j < visualCount; j++) {
                visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
            }
            // Actions were read before the visuals and lore is read after them, reproducing the
            // encoder's action, visual, lore sequence.
            experienceSources.add(new ExperienceSourceEntry(id, displayName, description, sourceExperience, variableExperience, actions, visuals, readStringList(buf)));
        }
        String trainerGrade = buf.method_19772();
        String pokedexProgress = buf.method_19772();
        String pokePassLevel = buf.method_19772();
        String selectedTag = buf.method_19772();
        String displayTagPreview = buf.method_19772();
        String tabTagPreview = buf.method_19772();
        String chatTagPreview = buf.method_19772();
        String rankedPlacement = buf.method_19772();
        int tagCount = buf.method_10816();
        List<TagEntry> tags = new ArrayList<>(tagCount);
        for (int i = 0; i < tagCount; i++) {
            // This single constructor call consumes all fourteen tag fields. It works only because
            // Java evaluates the arguments left to right in the same order as the encoder's
            // writes. Reordering TagEntry's parameters without reordering the writes would
            // silently misread every later field.
            tags.add(new TagEntry(buf.method_19772(), buf.method_19772(), readStringList(buf), readStringList(buf),
                    buf.method_19772(), buf.method_19772(), readTagVariantList(buf),
                    buf.readBoolean(), buf.readBoolean(), buf.method_19772(), buf.readLong(),
                    buf.method_19772(), buf.method_19772(), buf.readBoolean()));
        }
        int rankCount = buf.method_10816();
        List<RankEntry> ranks = new ArrayList<>(rankCount);
        for (int i = 0; i < rankCount; i++) {
            String id = buf.method_19772();
            String displayName = buf.method_19772();
            String tagCharacter = buf.method_19772();
            String texture = buf.method_19772();
            boolean unlocked = buf.readBoolean();
            String source = buf.method_19772();
            int loreCount = buf.method_10816();
            List<String> lore = new ArrayList<>(loreCount);
            for (int j = 0; j < loreCount; j++) {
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
            String kitId = buf.method_19772();
            String kitName = buf.method_19772();
            ranks.add(new RankEntry(id, displayName, tagCharacter, texture, unlocked, source, lore, statusText, price, priceText, purchasable, confirmationTitle, confirmationLines, confirmButtonText, cancelButtonText, kitId, kitName));
        }
        int recipeCount = buf.method_10816();
        List<String> recipes = new ArrayList<>(recipeCount);
        for (int i = 0; i < recipeCount; i++) {
            recipes.add(buf.method_19772());
        }
        // This loop does the same reads as readPokemonEntry, inlined. The two must be kept
        // identical to each other and to the encoder's per-Pokemon layout.
        int partyCount = buf.method_10816();
        List<PokemonEntry> party = new ArrayList<>(partyCount);
        for (int i = 0; i < partyCount; i++) {
            String speciesId = buf.method_19772();
            String displayName = buf.method_19772();
            int pokemonLevel = buf.method_10816();
            int aspectCount = buf.method_10816();
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int j = 0; j < aspectCount; j++) {
                aspects.add(buf.method_19772());
            }
            int currentHealth = buf.method_10816();
            int maxHealth = buf.method_10816();
            String gender = buf.method_19772();
            String ballId = buf.method_19772();
            String uuid = buf.method_19772();
            party.add(new PokemonEntry(speciesId, displayName, pokemonLevel, aspects, currentHealth, maxHealth, gender, ballId, uuid));
        }
        int showcaseCount = buf.method_10816();
        List<PokemonEntry> showcasePokemon = new ArrayList<>(showcaseCount);
        for (int i = 0; i < showcaseCount; i++) {
            showcasePokemon.add(readPokemonEntry(buf));
        }
        int pokemonChoiceCount = buf.method_10816();
        List<PokemonChoiceEntry> pokemonChoices = new ArrayList<>(pokemonChoiceCount);
        for (int i = 0; i < pokemonChoiceCount; i++) {
            pokemonChoices.add(new PokemonChoiceEntry(buf.method_19772(), readPokemonEntry(buf)));
        }
        int skillCount = buf.method_10816();
        List<SkillEntry> skills = new ArrayList<>(skillCount);
        for (int i = 0; i < skillCount; i++) {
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
            for (int j = 0; j < levelCount; j++) {
                levels.add(new SkillLevelEntry(buf.method_10816(), buf.method_19772(), buf.method_10816()));
            }
            skills.add(new SkillEntry(id, category, categoryName, name, description, icon, requiredLevel, skillLevel, maxLevel, nextCost, canUpgrade, levels));
        }
        int questCount = buf.method_10816();
        List<QuestEntry> quests = new ArrayList<>(questCount);
        for (int i = 0; i < questCount; i++) {
            String id = buf.method_19772();
            String title = buf.method_19772();
            String description = buf.method_19772();
            List<String> actions = readStringList(buf);
            String category = buf.method_19772();
            String subcategory = buf.method_19772();
            // An unrecognised or empty name is left to TrainerQuestCadence.from. If it yields
            // null, QuestEntry replaces it with STANDARD.
            TrainerQuestCadence cadence = TrainerQuestCadence.from(buf.method_19772());
            int requiredLevel = buf.method_10816();
            boolean completed = buf.readBoolean();
            boolean available = buf.readBoolean();
            boolean pinned = buf.readBoolean();
            boolean forcedPinned = buf.readBoolean();
            int progress = buf.method_10816();
            int amount = buf.method_10816();
            int visualCount = buf.method_10816();
            List<RewardEntry> visuals = new ArrayList<>(visualCount);
            for (int j = 0; j < visualCount; j++) {
                visuals.add(new RewardEntry(buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816()));
            }
            // The final readStringList argument reads the quest's lore after its visuals, matching
            // the encoder.
            quests.add(new QuestEntry(id, title, description, actions, category, subcategory, cadence, requiredLevel, completed, available, pinned, forcedPinned, progress, amount, visuals, readStringList(buf)));
        }
        List<String> unreadFeatures = readStringList(buf);
        // Building the record reruns the compact constructor on the decoded values. Those values
        // were already normalized before sending, so its defaults, clamps and filters leave them
        // as they were.
        return new TrainerHubPayload(page, profileOwnerUuid, profileOwnerName, profileLikeCount, profileLikedByViewer, cosmeticsAllowed, level, experience, currentLevelExperience, nextLevelExperience,
                skillPoints, talentResetCooldownDays, talentResetRemainingMillis, talentResetPriceText, talentResetAvailableHover, talentResetCooldownHover, dailyResetRemainingMillis, weeklyResetRemainingMillis, personalExperienceBoostPercent,
                personalExperienceBoostRemainingMillis, serverExperienceBoostPercent, serverExperienceBoostRemainingMillis,
                permanentExperienceBoostPercent, permanentExperienceBoosts, levelRewards, questGroupRewards, experienceSources,
                trainerGrade, pokedexProgress,
                pokePassLevel, selectedTag, displayTagPreview, tabTagPreview, chatTagPreview, rankedPlacement, tags, ranks, recipes, party, showcasePokemon, pokemonChoices, skills, quests, unreadFeatures);
    });

    // Normalizes every component on every construction. Strings become non-null, lists become
    // immutable and empty rather than null, and counters and durations are clamped to be
    // non-negative.
    public TrainerHubPayload {
        // A null or blank page falls back to "profile".
        page = page == null || page.isBlank() ? "profile" : page;
        profileOwnerUuid = profileOwnerUuid == null ? "" : profileOwnerUuid.trim();
        profileOwnerName = profileOwnerName == null ? "" : profileOwnerName.trim();
        profileLikeCount = Math.max(0, profileLikeCount);
        // Level is at least 1, so a level of 0 or less arrives as 1. Experience values are floored
        // at 0. nextLevelExperience is passed through as given.
        level = Math.max(1, level);
        experience = Math.max(0L, experience);
        currentLevelExperience = Math.max(0L, currentLevelExperience);
        skillPoints = Math.max(0, skillPoints);
        talentResetCooldownDays = Math.max(0, talentResetCooldownDays);
        talentResetRemainingMillis = Math.max(0L, talentResetRemainingMillis);
        talentResetPriceText = talentResetPriceText == null ? "" : talentResetPriceText;
        // Null lines are removed here because the encoder writes every element of these lists as a
        // string.
        talentResetAvailableHover = talentResetAvailableHover == null ? List.of() : talentResetAvailableHover.stream().filter(line -> line != null).toList();
        talentResetCooldownHover = talentResetCooldownHover == null ? List.of() : talentResetCooldownHover.stream().filter(line -> line != null).toList();
        dailyResetRemainingMillis = Math.max(0L, dailyResetRemainingMillis);
        weeklyResetRemainingMillis = Math.max(0L, weeklyResetRemainingMillis);
        // Boosts are clamped to the 0 to 1000 range by normalizedBoostPercent. A boost that ends
        // up at 0 has its remaining time forced to 0. For example, a personal percent of -5
        // becomes 0, so any remaining time sent with it becomes 0. A percent of 2500 becomes 1000
        // and keeps its non-negative remaining time.
        personalExperienceBoostPercent = normalizedBoostPercent(personalExperienceBoostPercent);
        personalExperienceBoostRemainingMillis = personalExperienceBoostPercent > 0.0D ? Math.max(0L, personalExperienceBoostRemainingMillis) : 0L;
        serverExperienceBoostPercent = normalizedBoostPercent(serverExperienceBoostPercent);
        serverExperienceBoostRemainingMillis = serverExperienceBoostPercent > 0.0D ? Math.max(0L, serverExperienceBoostRemainingMillis) : 0L;
        permanentExperienceBoostPercent = normalizedBoostPercent(permanentExperienceBoostPercent);
        // Each entry was already normalized by PermanentExperienceBoostEntry, so a NaN percent is
        // already 0 and is dropped here, as are blank sources.
        permanentExperienceBoosts = permanentExperienceBoosts == null ? List.of() : permanentExperienceBoosts.stream()
                .filter(boost -> boost != null && !boost.source().isBlank() && boost.percent() > 0.0D)
                .toList();
        // LevelRewardEntry raises levels below 1 to 1, and this filter keeps only levels above 1.
        // For example, entries given level 0 or level 1 are both dropped, while level 2 is kept.
        levelRewards = levelRewards == null ? List.of() : levelRewards.stream().filter(reward -> reward != null && reward.level() > 1).toList();
        // List.copyOf makes an immutable copy and throws on null elements. Lists passed here must
        // therefore contain no null entries.
        questGroupRewards = List.copyOf(questGroupRewards == null ? List.of() : questGroupRewards);
        experienceSources = List.copyOf(experienceSources == null ? List.of() : experienceSources);
        // A blank grade, Pokedex progress or pass level gets the defaults "Aucun", "0%" and
        // "Niveau 0", so the screen always has text to show.
        trainerGrade = trainerGrade == null || trainerGrade.isBlank() ? "Aucun" : trainerGrade;
        pokedexProgress = pokedexProgress == null || pokedexProgress.isBlank() ? "0%" : pokedexProgress;
        pokePassLevel = pokePassLevel == null || pokePassLevel.isBlank() ? "Niveau 0" : pokePassLevel;
        selectedTag = selectedTag == null ? "" : selectedTag;
        displayTagPreview = displayTagPreview == null ? "" : displayTagPreview;
        tabTagPreview = tabTagPreview == null ? "" : tabTagPreview;
        chatTagPreview = chatTagPreview == null ? "" : chatTagPreview;
        // A blank placement becomes "-". UNRANKED_PLACEMENT is not blank and is kept as given.
        rankedPlacement = rankedPlacement == null || rankedPlacement.isBlank() ? "-" : rankedPlacement;
        tags = List.copyOf(tags == null ? List.of() : tags);
        ranks = List.copyOf(ranks == null ? List.of() : ranks);
        unlockedRecipes = List.copyOf(unlockedRecipes == null ? List.of() : unlockedRecipes);
        party = List.copyOf(party == null ? List.of() : party);
        showcasePokemon = List.copyOf(showcasePokemon == null ? List.of() : showcasePokemon);
        pokemonChoices = List.copyOf(pokemonChoices == null ? List.of() : pokemonChoices);
        skills = List.copyOf(skills == null ? List.of() : skills);
        quests = List.copyOf(quests == null ? List.of() : quests);
        unreadFeatures = List.copyOf(unreadFeatures == null ? List.of() : unreadFeatures);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    // Reads a count with method_10816, then that many strings. It is the mirror of writeStringList
    // and of the inline count-then-strings writes in the encoder.
    private static List<String> readStringList(class_9129 buf) {
        int count = buf.method_10816();
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(buf.method_19772());
        }
        return values;
    }

    // Non-finite values such as NaN or infinity become 0. Everything else is clamped into the 0 to
    // 1000 range. For example, 1500 gives 1000, -3 gives 0 and 25.5 stays 25.5.
    private static double normalizedBoostPercent(double percent) {
        if (!Double.isFinite(percent)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1000.0D, percent));
    }

    // Writes the list size and then each string. The caller must pass a non-null list; the
    // constructor guarantees this for the components it is used on.
    private static void writeStringList(class_9129 buf, List<String> values) {
        buf.method_10804(values.size());
        for (String value : values) {
            buf.method_10814(value);
        }
    }

    // Each variant is read as chat then tab, the order the encoder writes them. The TagVariant
    // constructor then fills a blank side from the other.
    private static List<TagVariant> readTagVariantList(class_9129 buf) {
        int count = buf.method_10816();
        List<TagVariant> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(new TagVariant(buf.method_19772(), buf.method_19772()));
        }
        return values;
    }

    // Reads one Pokemon in the shared nine-part layout. It is used for showcase entries and for
    // the Pokemon inside each choice.
    private static PokemonEntry readPokemonEntry(class_9129 buf) {
        String speciesId = buf.method_19772();
        String displayName = buf.method_19772();
        int pokemonLevel = buf.method_10816();
        int aspectCount = buf.method_10816();
        List<String> aspects = new ArrayList<>(aspectCount);
        for (int j = 0; j < aspectCount; j++) {
            aspects.add(buf.method_19772());
        }
        int currentHealth = buf.method_10816();
        int maxHealth = buf.method_10816();
        String gender = buf.method_19772();
        String ballId = buf.method_19772();
        String uuid = buf.method_19772();
        return new PokemonEntry(speciesId, displayName, pokemonLevel, aspects, currentHealth, maxHealth, gender, ballId, uuid);
    }

    // The level is raised to at least 1 here. The outer constructor's filter then drops any entry
    // left at level 1.
    public record LevelRewardEntry(int level, long requiredExperience, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public LevelRewardEntry {
            level = Math.max(1, level);
            requiredExperience = Math.max(0L, requiredExperience);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    // The source is trimmed and the percent goes through the same 0 to 1000 clamp as the top-level
    // boosts. The outer filter then removes entries with a blank source or a 0 percent.
    public record PermanentExperienceBoostEntry(String source, double percent) {
        public PermanentExperienceBoostEntry {
            source = source == null ? "" : source.trim();
            percent = normalizedBoostPercent(percent);
        }
    }

    // Only the two strings and the two lists are normalized. The completed flag is kept exactly as
    // given.
    public record QuestGroupRewardEntry(String category, String subcategory, boolean completed,
                                        List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public QuestGroupRewardEntry {
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    // Normalized reward description: its type string, a name, a quantity of at least 1 and a
    // non-negative customModelData.
    public record RewardEntry(String type, String name, int quantity, int customModelData) {
        /**
         * Convenience constructor for rewards without custom model data. It passes 0, which the
         * compact constructor keeps.
         */
        public RewardEntry(String type, String name, int quantity) {
            this(type, name, quantity, 0);
        }

        public RewardEntry {
            // A blank type becomes "itemstack". Any other type is trimmed and lower-cased with
            // Locale.ROOT, so " ItemStack " and "itemstack" compare equal.
            type = type == null || type.isBlank() ? "itemstack" : type.trim().toLowerCase(Locale.ROOT);
            name = name == null ? "" : name.trim();
            quantity = Math.max(1, quantity);
            customModelData = Math.max(0, customModelData);
        }
    }

    public record ExperienceSourceEntry(String id, String displayName, String description, double experience,
                                        boolean variableExperience,
                                        List<String> actions, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public ExperienceSourceEntry {
            id = id == null ? "" : id;
            // The displayName fallback uses id after id's own null default. A source with no
            // display name therefore shows its id, or an empty string if the id was null.
            displayName = displayName == null || displayName.isBlank() ? id : displayName;
            description = description == null ? "" : description;
            // A NaN or infinite experience becomes 0, and negative values are raised to 0.
            // variableExperience is not touched.
            experience = Double.isFinite(experience) ? Math.max(0.0D, experience) : 0.0D;
            actions = List.copyOf(actions == null ? List.of() : actions);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }
    }

    // Shared per-Pokemon record for the party, showcase and choices. The constructor keeps health
    // consistent and supplies a default ball id.
    public record PokemonEntry(String speciesId, String displayName, int level, List<String> aspects, int currentHealth, int maxHealth,
                               String gender, String ballId, String uuid) {
        public PokemonEntry {
            speciesId = speciesId == null ? "" : speciesId;
            displayName = displayName == null ? "" : displayName;
            level = Math.max(0, level);
            aspects = List.copyOf(aspects == null ? List.of() : aspects);
            // maxHealth is clamped before currentHealth, because the current value is bounded by
            // the already-clamped maximum. For example, max 0 and current 5 become max 1 and
            // current 1.
            maxHealth = Math.max(1, maxHealth);
            currentHealth = Math.max(0, Math.min(currentHealth, maxHealth));
            gender = gender == null ? "" : gender;
            ballId = ballId == null || ballId.isBlank() ? "cobblemon:poke_ball" : ballId;
            uuid = uuid == null ? "" : uuid.trim();
        }
    }

    public record PokemonChoiceEntry(String source, PokemonEntry pokemon) {
        public PokemonChoiceEntry {
            source = source == null || source.isBlank() ? "PC" : source.trim();
            // A missing Pokemon is replaced with an empty placeholder at level 0 with 0 of 1
            // health. The encoder can then always read the nested fields of choice.pokemon().
            pokemon = pokemon == null ? new PokemonEntry("", "", 0, List.of(), 0, 1, "", "cobblemon:poke_ball", "") : pokemon;
        }
    }

    // Cosmetic tag entry. Its constructor guarantees a display name, a preview and a variant list
    // that contains the preview.
    public record TagEntry(String id, String displayName, List<String> loreObtain, List<String> loreObtained, String preview,
                           String selectedVariant, List<TagVariant> variants,
                           boolean selected, boolean unlocked, String source, long price, String currency,
                           String priceText, boolean purchasable) {
        public TagEntry {
            id = id == null ? "" : id;
            // The fallbacks chain in order: displayName falls back to id, then preview falls back
            // to displayName. A tag given only an id therefore uses that id for all three.
            displayName = displayName == null || displayName.isBlank() ? id : displayName;
            loreObtain = List.copyOf(loreObtain == null ? List.of() : loreObtain);
            loreObtained = List.copyOf(loreObtained == null ? List.of() : loreObtained);
            preview = preview == null || preview.isBlank() ? displayName : preview;
            selectedVariant = selectedVariant == null ? "" : selectedVariant.trim();
            // TagVariant has already copied tab into a blank chat. The only variants dropped here
            // are null ones and ones blank in both fields.
            List<TagVariant> cleanVariants = new ArrayList<>();
            if (variants != null) {
                for (TagVariant variant : variants) {
                    if (variant != null && !variant.chat().isBlank()) {
                        cleanVariants.add(variant);
                    }
                }
            }
            // A tag with no usable variants gets one built from its preview, so variants is never
            // empty. For example, a preview of "Hero <color:gold>" gives chat "Hero <color:gold>"
            // and tab "Hero".
            if (cleanVariants.isEmpty()) {
                cleanVariants.add(new TagVariant(preview, stripTrailingNameColor(preview)));
            }
            // The lambda below needs an effectively final, trimmed copy of the reassigned parameter.
            String previewValue = preview.trim();
            // The preview is added as the first variant only if no existing variant has exactly
            // that chat text. The fallback above stores the trimmed preview as its chat, so it
            // already matches here and the preview is never added twice.
            if (cleanVariants.stream().noneMatch(variant -> variant.chat().equals(previewValue))) {
                cleanVariants.add(0, new TagVariant(previewValue, stripTrailingNameColor(previewValue)));
            }
            variants = List.copyOf(cleanVariants);
            source = source == null ? "" : source;
            price = Math.max(0L, price);
            currency = currency == null ? "" : currency.trim();
            priceText = priceText == null ? "" : priceText.trim();
            // A tag counts as purchasable only if the caller says so, it is still locked and its
            // price is above 0.
            purchasable = purchasable && !unlocked && price > 0L;
        }
    }

    // A pair of display strings for one tag style. Each side is trimmed, and a blank side is
    // filled from the other.
    public record TagVariant(String chat, String tab) {
        public TagVariant {
            chat = chat == null ? "" : chat.trim();
            tab = tab == null ? "" : tab.trim();
            // A blank chat takes the tab text as is. A blank tab takes the chat text with
            // everything from the first "<color:" marker removed. When both are blank they stay
            // empty.
            if (chat.isBlank() && !tab.isBlank()) {
                chat = tab;
            }
            if (tab.isBlank() && !chat.isBlank()) {
                tab = stripTrailingNameColor(chat);
            }
        }
    }

    // Returns the trimmed text before the first "<color:" marker, or the whole trimmed text when
    // there is no marker. Null or blank input gives "".
    private static String stripTrailingNameColor(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String cleaned = value.trim();
        // Only the first occurrence matters. For example, "A <color:red>B<color:blue>" yields "A",
        // since everything from the first marker on is dropped.
        int colorTagIndex = cleaned.indexOf("<color:");
        if (colorTagIndex >= 0) {
            return cleaned.substring(0, colorTagIndex).trim();
        }
        return cleaned;
    }

    // Rank entry with its purchase dialog text. The constructor defaults the strings and lists and
    // floors the price at 0. Unlike TagEntry, it keeps the purchasable flag as given.
    public record RankEntry(String id, String displayName, String tagCharacter, String texture, boolean unlocked, String source,
                            List<String> lore, String statusText, long price, String priceText,
                            boolean purchasable, String confirmationTitle, List<String> confirmationLines,
                            String confirmButtonText, String cancelButtonText, String kitId, String kitName) {
        public RankEntry {
            id = id == null ? "" : id;
            displayName = displayName == null || displayName.isBlank() ? id : displayName;
            tagCharacter = tagCharacter == null ? "" : tagCharacter;
            texture = texture == null ? "" : texture;
            source = source == null ? "" : source;
            lore = List.copyOf(lore == null ? List.of() : lore);
            statusText = statusText == null ? "" : statusText;
            price = Math.max(0L, price);
            priceText = priceText == null ? "" : priceText;
            confirmationTitle = confirmationTitle == null ? "" : confirmationTitle;
            confirmationLines = List.copyOf(confirmationLines == null ? List.of() : confirmationLines);
            // Blank button labels fall back to "Acheter" and "Annuler", so the confirmation dialog
            // always has text on both buttons.
            confirmButtonText = confirmButtonText == null || confirmButtonText.isBlank() ? "Acheter" : confirmButtonText;
            cancelButtonText = cancelButtonText == null || cancelButtonText.isBlank() ? "Annuler" : cancelButtonText;
            // The kit id is trimmed and lower-cased with Locale.ROOT, so ids differing only in
            // case or surrounding spaces become equal.
            kitId = kitId == null ? "" : kitId.trim().toLowerCase(Locale.ROOT);
            kitName = kitName == null ? "" : kitName;
        }
    }

    // Skill entry with its per-level breakdown. maxLevel is at least 1, while the current level
    // and the costs may be 0.
    public record SkillEntry(String id, String category, String categoryName, String name, String description, String icon, int requiredLevel,
                             int level, int maxLevel, int nextCost, boolean canUpgrade, List<SkillLevelEntry> levels) {
        public SkillEntry {
            id = id == null ? "" : id;
            // The order matters here. category is defaulted to "general" first, so categoryName,
            // which falls back to category, gets "general" rather than an empty string.
            category = category == null || category.isBlank() ? "general" : category;
            categoryName = categoryName == null || categoryName.isBlank() ? category : categoryName;
            name = name == null || name.isBlank() ? id : name;
            description = description == null ? "" : description;
            icon = icon == null || icon.isBlank() ? "minecraft:nether_star" : icon;
            requiredLevel = Math.max(0, requiredLevel);
            level = Math.max(0, level);
            maxLevel = Math.max(1, maxLevel);
            nextCost = Math.max(0, nextCost);
            levels = List.copyOf(levels == null ? List.of() : levels);
        }
    }

    // One level row of a skill. The level is at least 1 and the cost is non-negative.
    public record SkillLevelEntry(int level, String description, int cost) {
        public SkillLevelEntry {
            level = Math.max(1, level);
            description = description == null ? "" : description;
            cost = Math.max(0, cost);
        }
    }

    // Quest entry. Its constructor guarantees a title, a cadence, an amount of at least 1 and
    // immutable action and reward lists.
    public record QuestEntry(String id, String title, String description, List<String> actions,
                             String category, String subcategory, TrainerQuestCadence cadence, int requiredLevel,
                             boolean completed, boolean available, boolean pinned, boolean forcedPinned, int progress,
                             int amount, List<RewardEntry> visualsRewards, List<String> loreRewards) {
        public QuestEntry {
            id = id == null ? "" : id;
            title = title == null || title.isBlank() ? id : title;
            description = description == null ? "" : description;
            actions = List.copyOf(actions == null ? List.of() : actions);
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            // A null cadence becomes STANDARD, so daily() and weekly() both return false for it
            // and the encoder can always call cadence().name().
            cadence = cadence == null ? TrainerQuestCadence.STANDARD : cadence;
            requiredLevel = Math.max(0, requiredLevel);
            progress = Math.max(0, progress);
            // An amount of 0 or less becomes 1, so a progress-over-amount ratio never divides by
            // zero. progress itself is only floored at 0 and may exceed amount.
            amount = Math.max(1, amount);
            visualsRewards = List.copyOf(visualsRewards == null ? List.of() : visualsRewards);
            loreRewards = List.copyOf(loreRewards == null ? List.of() : loreRewards);
        }

        /**
         * Derived purely from the cadence. A quest is daily, weekly or neither, never both.
         */
        public boolean daily() {
            return cadence == TrainerQuestCadence.DAILY;
        }

        public boolean weekly() {
            return cadence == TrainerQuestCadence.WEEKLY;
        }
    }
}

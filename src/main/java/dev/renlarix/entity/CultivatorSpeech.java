/*
 * Turns a player's right-click or blow on a cultivator mob into chat replies and changes to that
 * mob's stored mind. Each path that changes the mind loads it from the mob's persistent data,
 * edits it and stores it back, because that compound is the only place the mind lives. talk either
 * consumes one qualifying item from the player's hand or builds a reply from regard, founded sect
 * and pursuit, and struckBy lowers standing and resets focus.
 */
package dev.renlarix.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/** What a cultivator says to you, and how they take offerings and blows. */
public final class CultivatorSpeech {

    private CultivatorSpeech() {}

    /** Right-click answer: accept an offering or speak a line. Always succeeds. */
    public static InteractionResult talk(Mob mob, ServerPlayer player, InteractionHand hand) {
        CultivatorMind m = CultivatorMind.of(mob);

        // An offering adds to their stores and raises standing.
        ItemStack offered = player.getItemInHand(hand);
        if (!offered.isEmpty() && offering(offered)) {
            // One item leaves the held stack; the store call below must follow, or the added
            // stores and rapport are lost.
            offered.shrink(1);
            m.stores += 3;
            m.nudge(6);
            m.store(mob);
            // nudge has already reset regard, so the reply reflects the new standing: rapport 8
            // plus 6 gives 14, which is FRIENDLY.
            say(player, mob, switch (m.regard) {
                case SWORN -> "You have given me more than I can repay. Ask, and it is done.";
                case FRIENDLY -> "You keep giving me what I need. I will remember it.";
                default -> "...I accept. The road is long and I am not proud.";
            });
            return InteractionResult.SUCCESS;
        }

        // Nothing changed on this path, so the mind is not stored.
        say(player, mob, line(m));
        return InteractionResult.SUCCESS;
    }

    private static boolean offering(ItemStack s) {
        // Mod items whose id names a core, stone, herb, plant or pill.
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        // The keywords may appear anywhere in the registry path, not just as whole words.
        return id.startsWith("sundered_firmament:")
                && (id.contains("core") || id.contains("stone") || id.contains("herb")
                || id.contains("plant") || id.contains("pill"));
    }

    private static String line(CultivatorMind m) {
        // Checked first, so hostility overrides both the sect line and any closing tone.
        if (m.regard == CultivatorMind.Regard.HOSTILE) {
            return "You. Leave, or do not \u2014 it makes little difference to me now.";
        }
        // Founders answer only with this line, with no closing remark.
        if (!m.sectName.isEmpty()) {
            return "I founded the " + m.sectName + ". You knew me before that.";
        }
        String state = switch (m.pursuit) {
            // Numbers are rounded to whole values; at realm 2 the target is 60 × 2^1.85 ≈ 216.3,
            // shown as 216.
            case CULTIVATING -> String.format(
                    "I am gathering. Realm %d, and %.0f of the %.0f I need to break through.",
                    m.realm, m.essence, m.breakthroughAt());
            // The goal is 24 + 6 × realm, so a realm 4 seeker shows "of 48".
            case SEEKING -> String.format(
                    "The qi here is thin. I am looking for better ground. %d of %d gathered.",
                    m.stores, m.foundingStores());
            case FOUNDING -> "I have what I need. I am looking for ground worth claiming.";
            case ESTABLISHED -> "My school stands. That is enough for now.";
        };
        // Standing adds a closing remark.
        String tone = switch (m.regard) {
            case SWORN -> " You are welcome at my fire.";
            case FRIENDLY -> " You have been decent to me.";
            case WARY -> " Keep your distance.";
            // NEUTRAL gets no remark; HOSTILE never reaches this switch.
            default -> "";
        };
        return state + tone;
    }

    private static void say(ServerPlayer player, Mob mob, String text) {
        String who = mob.getCustomName() != null ? mob.getCustomName().getString()
                : mob.getType().getDescription().getString();
        player.sendSystemMessage(Component.literal("<" + who + "> ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE)));
    }

    /** Standing dips when you attack them - they remember. */
    public static void struckBy(Mob mob, ServerPlayer player) {
        CultivatorMind m = CultivatorMind.of(mob);
        // A blow while cultivating costs more: from rapport 0, -12 gives WARY, where -7 would
        // still be NEUTRAL.
        m.nudge(m.pursuit == CultivatorMind.Pursuit.CULTIVATING ? -12 : -7);
        m.focus = 0; // being struck ruins the meditation
        m.store(mob);
    }
}

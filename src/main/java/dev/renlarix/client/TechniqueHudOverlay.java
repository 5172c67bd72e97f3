/*
 * Draws a four-slot technique bar above the hotbar for players whose aperture is open and who have
 * at least one technique equipped. Each frame, each slot reads the client's cultivation state, the
 * technique definitions and the local cooldowns, and works out whether the technique can be cast
 * now. It then shows a key label, the trimmed name and one status line. The status line reports
 * the first reason that blocks the cast, or else the taboo tier, a strained method or the essence
 * cost.
 */
package dev.renlarix.client;

import dev.renlarix.cultivation.DemonSealingHexes;
import dev.renlarix.cultivation.GuSystem;
import dev.renlarix.cultivation.ScriptureProgression;
import dev.renlarix.cultivation.TabooTechniques;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TechniqueHudOverlay {

    private TechniqueHudOverlay() {
    }

    /**
     * Key labels by slot index, matching the cast keys Z X C V.
     */
    private static final String[] KEYS = {"Z", "X", "C", "V"};
    private static final int SLOT_W = 62;
    private static final int SLOT_H = 26;
    private static final int GAP = 4;

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Registered above the vanilla hotbar layer so the bar is drawn on top of it.
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("sundered_firmament", "technique_bar"),
                TechniqueHudOverlay::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        CultivatorData data = ClientCultivationState.get();
        if (!data.isApertureOpened()) {
            return;
        }
        // The bar is hidden entirely when all four slots are empty.
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            if (!data.equippedAt(i).isEmpty()) {
                any = true;
            }
        }
        if (!any) {
            return;
        }

        // With 62 pixel slots and 4 pixel gaps the bar is 4*62 + 3*4 = 260 pixels wide, and it is
        // centred horizontally.
        int totalW = 4 * SLOT_W + 3 * GAP;
        int x0 = (g.guiWidth() - totalW) / 2;
        int y = g.guiHeight() - 58;

        for (int i = 0; i < 4; i++) {
            int x = x0 + i * (SLOT_W + GAP);
            String id = data.equippedAt(i);
            TechniqueDefinition def = TechniqueManager.get(id);

            // Background.
            g.fill(x, y, x + SLOT_W, y + SLOT_H, 0xC00B0E14);
            g.fill(x, y, x + SLOT_W, y + 1, 0x80C9A227);
            g.fill(x, y + SLOT_H - 1, x + SLOT_W, y + SLOT_H, 0x80C9A227);

            // A null definition leaves just a dim key label in that slot.
            if (def == null) {
                g.drawString(mc.font, KEYS[i], x + 4, y + 9, 0xFF4A5364, false);
                continue;
            }

            int cdRemaining = ClientCooldowns.remaining(id);
            // The essence cost grows with deviation: a cost of 20 at deviation 0.5 becomes 20 *
            // 1.5 = 30.
            double cost = def.essenceCost() * (1.0 + data.getDeviation());
            boolean poor = data.getEssence() < cost;
            boolean lowRealm = data.getRealm() < def.minRealm();
            boolean guDead = !GuSystem.canUseGuTechnique(data, id);
            boolean wrongMethod = ScriptureProgression.isMethodBound(id)
                    && !ScriptureProgression.methodAllows(data, id);
            String need = def.effectiveRequirement();
            ItemStack held = mc.player.getMainHandItem();
            // A sword or blade requirement is met by any sword item or by anything in the swords
            // item tag.
            boolean needsBlade = (need.equals("sword") || need.equals("blade"))
                    && !(held.getItem() instanceof SwordItem) && !held.is(ItemTags.SWORDS);
            boolean needsEmpty = need.equals("unarmed") && !held.isEmpty();
            // Being blocked dims the key and the name; a wrong method on its own does not block.
            boolean blocked = cdRemaining > 0 || poor || lowRealm || guDead
                    || needsBlade || needsEmpty;

            // Cooldown sweep: shade a band of the slot by the cooldown fraction.
            if (cdRemaining > 0 && def.cooldownTicks() > 0) {
                // The shaded width is SLOT_W times the fraction ClientCooldowns reports, truncated
                // to whole pixels, so a fraction of 0.5 gives a 31 pixel band.
                float frac = ClientCooldowns.fraction(id, def.cooldownTicks());
                int w = (int) (SLOT_W * frac);
                g.fill(x + 1, y + 1, x + 1 + w, y + SLOT_H - 1, 0x66202A3A);
            }

            // Key label, technique name and status.
            int nameColor = blocked ? 0xFF6E7787
                    : (def.gradeColor().getColor() == null ? 0xFFE8E2D4
                    : def.gradeColor().getColor());
            g.drawString(mc.font, KEYS[i], x + 4, y + 3, blocked ? 0xFF5C6575 : 0xFFC9A227, false);
            // The name gets SLOT_W - 16 = 46 pixels, starting after the key label.
            g.drawString(mc.font, trim(mc, def.name(), SLOT_W - 16), x + 14, y + 3, nameColor, false);

            String status;
            int statusColor;
            // The demonic qi cost of a demon-sealing hex in this slot, and
            // whether you can pay it.
            int hexNumber = DemonSealingHexes.numberOf(def);
            // Each hex number adds 35% of the base 12 to the demonic cost: hex 2 costs 12 * 1.7 =
            // 20.4, which is shown as 20.
            double demonicCost = hexNumber == 0 ? 0.0 : 12.0 * (1.0 + hexNumber * 0.35);
            boolean shortDemonic = hexNumber > 0 && data.getDemonicQi() < demonicCost;
            if (shortDemonic) {
                blocked = true;
            }
            TabooTechniques.Tier taboo = TabooTechniques.tierOf(def);
            // Only one status is shown, chosen in this order: missing blade, full hands, demonic
            // shortfall, missing Gu, low realm, cooldown, taboo tier, strained method, and finally
            // the qi cost.
            if (needsBlade) {
                status = "no blade";
                statusColor = 0xFFD4453C;
            } else if (needsEmpty) {
                status = "hands full";
                statusColor = 0xFFD4453C;
            } else if (shortDemonic) {
                status = String.format("%.0f demonic", demonicCost);
                statusColor = 0xFF8858A8;
            } else if (guDead) {
                status = "no Gu";
                statusColor = 0xFFD4453C;
            } else if (lowRealm) {
                status = "realm " + def.minRealm();
                statusColor = 0xFFD4453C;
            } else if (cdRemaining > 0) {
                // Cooldown ticks become seconds at 20 ticks per second, so 30 ticks reads 1.5s.
                status = String.format("%.1fs", cdRemaining / 20.0);
                statusColor = 0xFF8B94A5;
            } else if (taboo != null) {
                // Not blocked; shows the taboo tier.
                status = taboo.display.toLowerCase();
                Integer tc = taboo.colour().getColor();
                // A taboo colour gets a full alpha byte so the text is drawn opaque; with no
                // colour it falls back to red.
                statusColor = tc == null ? 0xFFD4453C : (0xFF000000 | tc);
            } else if (wrongMethod) {
                // Not blocked, but outside the bound cultivation method.
                status = "strained";
                statusColor = 0xFFC9A227;
            } else {
                status = String.format("%.0f qi", cost);
                statusColor = poor ? 0xFFD4453C : 0xFF7CE0C0;
            }
            g.drawString(mc.font, status, x + 14, y + 14, statusColor, false);
        }
    }

    /**
     * Returns the text unchanged if it fits; otherwise it keeps adding characters while the prefix
     * plus two dots still fits, then appends the dots.
     */
    private static String trim(Minecraft mc, String text, int maxWidth) {
        if (mc.font.width(text) <= maxWidth) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (mc.font.width(sb.toString() + c + "..") > maxWidth) {
                break;
            }
            sb.append(c);
        }
        return sb + "..";
    }
}

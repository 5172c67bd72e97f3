/*
 * Builds advice for one player by running a fixed series of checks over their CultivatorData and
 * the loaded definition managers, each check appending a step with text and a priority. Steps come
 * back in the order the checks run, not sorted by priority. The list always holds at least one
 * step.
 */
package dev.renlarix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the player's current state into a list of things worth doing next.
 */
public final class PathAdvisor {
    private PathAdvisor() {}

    /** How pressing a piece of advice is. */
    public enum Priority { URGENT, IMPORTANT, OPPORTUNITY }

    public record Step(String text, Priority priority) {}

    /**
     * Build the advice for one player.
     *
     * @param crudeRealmCap  the realm an unaided cultivator stalls at
     * @param crudeLevelCap  and the sub-level cap that goes with it
     */
    public static List<Step> advise(CultivatorData d, int crudeRealmCap, int crudeLevelCap) {
        List<Step> steps = new ArrayList<>();

        // Nothing else matters without an opened aperture; every other check
        // below is irrelevant.
        if (!d.isApertureOpened()) {
            steps.add(new Step("Build an Awakening Altar and use it. The local qi "
                + "where you awaken sets your aptitude permanently, so check /cultivation qi first.",
                Priority.URGENT));
            return steps;
        }

        // --- Urgent: things actively going wrong -------------------------------

        if (d.getDeviation() > 0.35) {
            // Deviation is held as a fraction and shown as a whole percent, so 0.42 prints as 42%.
            // Only values above 0.35 get here.
            steps.add(new Step(String.format(
                "Qi deviation is at %.0f%% and strangling your regen. Meditate, run the "
              + "Meridian Circulation trial, or take a Turbid Purging Pill.",
                d.getDeviation() * 100), Priority.URGENT));
        }
        for (var entry : d.getOwnedGu().entrySet()) {
            // Each owned Gu with a feed value under 25 gets its own urgent step. Ids with no
            // loaded definition are skipped.
            if (entry.getValue() < 25) {
                GuDefinition gu = GuManager.get(entry.getKey());
                if (gu == null) continue;
                // Stripping the minecraft: prefix shows an appetite such as minecraft:beef as just
                // beef; other namespaces stay as written.
                steps.add(new Step(gu.name() + " is starving and will die. Feed it "
                    + gu.appetite().replace("minecraft:", "") + " from the Gu tab.", Priority.URGENT));
            }
        }
        // Because of the else-if, karma of 60 or more gives only the urgent step, and karma from
        // 35 to 59 only the important one.
        if (d.getKarma() >= 60) {
            steps.add(new Step(String.format(
                "Heaven has you at \"%s\". Expect retribution and extra tribulation waves. "
              + "Karma only fades with time, or by moving it onto someone else.", d.karmaName()),
                Priority.URGENT));
        } else if (d.getKarma() >= 35) {
            steps.add(new Step("You have been noticed. Forbidden arts, soul reaping and heretical "
                + "methods all deepen it.", Priority.IMPORTANT));
        }

        // --- Important: things that are blocking or resisting you --------------

        if (d.getPillToxicity() >= 55) {
            // pillPotency is a fraction shown as a whole percent, so 0.6 prints as 60%.
            steps.add(new Step(String.format(
                "Pill residue has you at \"%s\" \u2014 pills land at %.0f%% strength. "
              + "Meditate it off, or take a Residue Purging Pill.",
                d.toxicityName(), d.pillPotency() * 100), Priority.IMPORTANT));
        }

        // Point out the next stage of the method, if it has one.
        ScriptureDefinition method = ScriptureManager.get(d.getScriptureId());
        if (method != null) {
            // This looks the method up through ScriptureManager by its stored id, while the
            // ceiling check below uses getScripture. A null from nextStage adds nothing. The step
            // is marked as an opportunity even though it sits among the important checks.
            ScriptureDefinition.Stage next = method.nextStage(d.getRealm());
            if (next != null) {
                steps.add(new Step("" + method.name() + " opens \"" + next.name()
                    + "\" at " + RealmManager.displayName(next.realm())
                    + ". Methods teach arts no scroll carries.", Priority.OPPORTUNITY));
            }
        }

        ScriptureDefinition sc = d.getScripture();
        if (sc == null) {
            // Realm and sub-level must both reach the crude caps. With caps of realm 2 and level
            // 9, realm 2 level 9 gets the urgent ceiling step, while realm 2 level 8 gets the
            // important half-speed step.
            if (d.getRealm() >= crudeRealmCap && d.getRealmLevel() >= crudeLevelCap) {
                steps.add(new Step("You have hit the ceiling of unaided cultivation. "
                    + "You need a Cultivation Manual to go further \u2014 search ruined sect halls, "
                    + "or take one from a Beast King.", Priority.URGENT));
            } else {
                steps.add(new Step("You cultivate crudely, at half speed, and will stall at "
                    + RealmManager.displayName(crudeRealmCap) + " " + crudeLevelCap
                    + ". Find a Cultivation Manual \u2014 ruined sect halls hold them.", Priority.IMPORTANT));
            }
        } else if (d.getRealm() >= sc.maxRealm() && d.getRealmLevel() >= sc.maxLevel()) {
            // With a method, the same realm-and-level test runs against that method's maxRealm and
            // maxLevel, and below it no step is added.
            steps.add(new Step("\"" + sc.name() + "\" carries you no further. "
                + "Seek a higher method to raise your ceiling.", Priority.URGENT));
        }

        if (d.hasFreeStarSlot()) {
            // The count shown is starSlots minus bound stars, so 3 slots with 1 bound reads as 2
            // empty.
            steps.add(new Step("You have " + (d.starSlots() - d.getBoundStars().size())
                + " empty astral slot(s). Gaze at the sky at night, under open air, with 35% "
                + "essence spare.", Priority.IMPORTANT));
        }

        boolean nothingBound = true;
        // Scans the four bind slots that match the Z, X, C and V keys named below, and stops at
        // the first filled one.
        for (int i = 0; i < 4; i++) {
            if (!d.equippedAt(i).isEmpty()) { nothingBound = false; break; }
        }
        // Known arts with nothing bound ask for binding. Knowing no arts asks for learning,
        // whatever is bound. Known arts with one bound add nothing.
        if (nothingBound && !d.getTechniqueUses().isEmpty()) {
            steps.add(new Step("You know arts but have none bound. Bind them to Z / X / C / V "
                + "in the Techniques tab.", Priority.IMPORTANT));
        } else if (d.getTechniqueUses().isEmpty()) {
            steps.add(new Step("You know no techniques. Study a Technique Scroll, or bind a star "
                + "that carries one.", Priority.IMPORTANT));
        }

        // --- Opportunity: things that multiply what you already have -----------

        if (d.getAttunedArtifacts().size() < d.attunementSlots()) {
            // Free slots are attunementSlots minus attuned artifacts, so 3 slots with 1 attuned
            // reads as 2 free.
            steps.add(new Step("You have " + (d.attunementSlots() - d.getAttunedArtifacts().size())
                + " free attunement slot(s). A carried talisman or treasure does nothing until you "
                + "attune to it, in the Craft tab.", Priority.OPPORTUNITY));
        }
        if (d.getBodyStage() == 0 && d.getSoulStage() == 0) {
            steps.add(new Step("Body and soul are both unforged. Body Tempering makes you hard to "
                + "kill; Soul Focus defends against armour-piercing soul damage.", Priority.OPPORTUNITY));
        }
        if (d.getProfessions().isEmpty()) {
            steps.add(new Step("You practise no craft. Take one in the Craft tab \u2014 you may hold "
                + "two, and the choice is permanent.", Priority.OPPORTUNITY));
        }
        if (!d.hasBloodline()) {
            steps.add(new Step("No bloodline sleeps in you. Kill a Desolate Beast, or a Beast King, "
                + "for a Bloodline Essence. Spirit Beasts glow and are much larger than their kind "
                + "\u2014 they are the only wildlife carrying beast cores.", Priority.OPPORTUNITY));
        } else if (d.getBloodlinePurity() < 100) {
            // Purity below 100 is reported only when the bloodline id resolves to a loaded
            // definition. %.0f rounds away the fraction, so 87.6 shows as 88%.
            BloodlineDefinition bd = BloodlineManager.get(d.getBloodlineId());
            if (bd != null) {
                steps.add(new Step(String.format(
                    "%s sits at %.0f%% purity. Right-click matching beast cores to refine it.",
                    bd.name(), d.getBloodlinePurity()), Priority.OPPORTUNITY));
            }
        }

        // Refinement high enough for a Cave Heaven Seal.
        if (d.professionLevel("REFINEMENT") >= 26) {
            steps.add(new Step("You can refine a Cave Heaven Seal. Anchoring one thickens the qi "
                + "for a wide radius, banks essence while you are logged out, and grows Spirit Herbs.",
                Priority.OPPORTUNITY));
        }

        // The list is empty here only when every check above passed, and this step makes sure the
        // caller always has something to show.
        if (steps.isEmpty()) {
            steps.add(new Step("Nothing is blocking you. Push for the next realm, or hunt "
                + "something above your weight.", Priority.OPPORTUNITY));
        }
        return steps;
    }
}

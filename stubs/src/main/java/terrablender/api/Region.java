// Stand-in for TerraBlender's Region: a region that maps climate points to biomes (its weight is not modelled).
package terrablender.api;

import java.util.function.Consumer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public abstract class Region {
    private final ResourceLocation name;
    private final RegionType type;

    public Region(ResourceLocation name, RegionType type, int weight) {
        this.name = name;
        this.type = type;
    }

    public ResourceLocation getName() { return name; }
    public RegionType getType() { return type; }

    /** Gives the mapper each (climate point, biome) pair of this region. */
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {}

    /**
     * The vanilla overworld layout with the builder's swaps applied: each swapped vanilla biome's
     * climate point is given to the mapper with its replacement. Unswapped vanilla biomes are left to vanilla.
     */
    protected void addModifiedVanillaOverworldBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper,
                                                     Consumer<ModifiedVanillaOverworldBuilder> onBuild) {
        ModifiedVanillaOverworldBuilder builder = new ModifiedVanillaOverworldBuilder();
        onBuild.accept(builder);
        builder.replacements().forEach((from, to) -> mapper.accept(Pair.of(new Climate.ParameterPoint(from), to)));
    }
}

// Stand-in for TerraBlender's RegionType: which dimension a region belongs to.
package terrablender.api;

/**
 * Only OVERWORLD exists here, while TerraBlender also has NETHER.
 */
public enum RegionType { OVERWORLD }

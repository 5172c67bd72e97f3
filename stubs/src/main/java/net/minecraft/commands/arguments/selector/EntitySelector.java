// Stand-in for Minecraft's EntitySelector: a player name, a UUID, or a selector @s/@p/@a/@r/@e/@n with the options
// type, name, distance, sort and limit, resolved against the server when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Only the type, name, distance, limit and sort options are understood here, whereas Minecraft
 * also accepts options such as tag, team, scores, gamemode and coordinates.
 */
public final class EntitySelector {
    private enum Sort { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private String playerName;
    private UUID uuid;
    private boolean selector;
    private boolean self;
    private boolean includesEntities = true;
    private int maxResults = Integer.MAX_VALUE;
    private Sort sort = Sort.ARBITRARY;
    private ResourceLocation type;
    private boolean typeInverse;
    private String name;
    private boolean nameInverse;
    private double minDistance = 0;
    private double maxDistance = Double.MAX_VALUE;

    private EntitySelector() {}

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return self; }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        if (!reader.canRead() || reader.peek() != '@') {
            int start = reader.getCursor();
            String text = reader.readString();
            if (text.isEmpty()) throw reader.error("Invalid name or UUID");
            try {
                s.uuid = UUID.fromString(text);
            } catch (IllegalArgumentException notUuid) {
                if (text.length() > 16) {
                    reader.setCursor(start);
                    throw reader.error("Invalid name or UUID");
                }
                s.playerName = text;
                s.includesEntities = false;
            }
            s.maxResults = 1;
            return s;
        }
        reader.skip();
        s.selector = true;
        if (!reader.canRead()) throw reader.error("Missing selector type");
        int typeAt = reader.getCursor();
        char kind = reader.read();
        switch (kind) {
            case 'p' -> { s.includesEntities = false; s.maxResults = 1; s.sort = Sort.NEAREST; }
            case 'a' -> s.includesEntities = false;
            case 'r' -> { s.includesEntities = false; s.maxResults = 1; s.sort = Sort.RANDOM; }
            case 's' -> { s.self = true; s.maxResults = 1; }
            case 'e' -> { }
            case 'n' -> { s.maxResults = 1; s.sort = Sort.NEAREST; }
            default -> {
                reader.setCursor(typeAt);
                throw reader.error("Unknown selector type '@" + kind + "'");
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            s.parseOptions(reader);
        }
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        // Unlike Minecraft, no whitespace is skipped around keys, '=' or values, so '@e[type=pig,
        // limit=1]' fails at the space.
        while (reader.canRead() && reader.peek() != ']') {
            int keyAt = reader.getCursor();
            String key = reader.readUnquotedString();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(keyAt);
                throw reader.error("Expected value for option '" + key + "'");
            }
            reader.skip();
            int valueAt = reader.getCursor();
            // A repeated type or name option replaces the earlier one here, whereas Minecraft
            // combines several negated ones and rejects a second plain one.
            switch (key) {
                case "type" -> {
                    typeInverse = readInverse(reader);
                    String id = readUntilSeparator(reader);
                    // Only the id's syntax is checked, so a well-formed but unregistered type is
                    // accepted and '#tag' fails, whereas Minecraft rejects unknown types and
                    // accepts entity type tags.
                    type = ResourceLocation.tryParse(id.contains(":") ? id : "minecraft:" + id);
                    if (type == null) {
                        reader.setCursor(valueAt);
                        throw reader.error("Invalid or unknown entity type '" + id + "'");
                    }
                    if (!typeInverse && type.toString().equals("minecraft:player")) includesEntities = false;
                }
                case "name" -> {
                    nameInverse = readInverse(reader);
                    name = reader.readString();
                }
                case "distance" -> readDistance(reader, readUntilSeparator(reader), valueAt);
                case "limit" -> {
                    int limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(valueAt);
                        throw reader.error("Limit must be at least 1");
                    }
                    maxResults = limit;
                }
                case "sort" -> {
                    String word = reader.readUnquotedString();
                    try {
                        // Matching ignores case here, whereas Minecraft accepts only the lowercase
                        // names.
                        sort = Sort.valueOf(word.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        reader.setCursor(valueAt);
                        throw reader.error("Invalid or unknown sort type '" + word + "'");
                    }
                }
                default -> {
                    reader.setCursor(keyAt);
                    throw reader.error("Unknown option '" + key + "'");
                }
            }
            if (reader.canRead() && reader.peek() == ',') reader.skip();
        }
        if (!reader.canRead()) throw reader.error("Expected end of options");
        reader.skip();
    }

    private static boolean readInverse(StringReader reader) {
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            return true;
        }
        return false;
    }

    private static String readUntilSeparator(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    /**
     * Accepts a bare '..' (any distance) and a minimum above the maximum (then nothing matches),
     * whereas Minecraft rejects both.
     */
    private void readDistance(StringReader reader, String range, int at) throws CommandSyntaxException {
        try {
            int dots = range.indexOf("..");
            if (dots < 0) {
                minDistance = maxDistance = Double.parseDouble(range);
            } else {
                String low = range.substring(0, dots);
                String high = range.substring(dots + 2);
                if (!low.isEmpty()) minDistance = Double.parseDouble(low);
                if (!high.isEmpty()) maxDistance = Double.parseDouble(high);
            }
        } catch (NumberFormatException e) {
            reader.setCursor(at);
            throw reader.error("Invalid range '" + range + "'");
        }
        if (minDistance < 0) {
            reader.setCursor(at);
            throw reader.error("Distance cannot be negative");
        }
    }

    /** Every entity the selector picks, after its filters, sort and limit. */
    private List<Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (selector && !source.hasPermission(2)) throw new CommandSyntaxException("Selector not allowed");
        List<Entity> candidates = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) candidates.add(player);
            return candidates;
        }
        if (uuid != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity found = level.getEntity(uuid);
                if (found != null) candidates.add(found);
            }
            return candidates;
        }
        if (self) {
            if (source.getEntity() != null) candidates.add(source.getEntity());
        } else if (!includesEntities) {
            candidates.addAll(source.getServer().getPlayerList().getPlayers());
        } else {
            for (ServerLevel level : source.getServer().getAllLevels()) level.getAllEntities().forEach(candidates::add);
        }
        Vec3 origin = source.getPosition();
        candidates.removeIf(e -> !matches(e, origin));
        switch (sort) {
            case NEAREST -> candidates.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
            case FURTHEST -> candidates.sort(Comparator.comparingDouble((Entity e) -> e.distanceToSqr(origin)).reversed());
            case RANDOM -> Collections.shuffle(candidates);
            case ARBITRARY -> { }
        }
        return candidates.size() > maxResults ? new ArrayList<>(candidates.subList(0, maxResults)) : candidates;
    }

    private boolean matches(Entity e, Vec3 origin) {
        if (!e.isAlive()) return false;
        if (type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) == typeInverse) return false;
        if (name != null && name.equals(e.getName().getString()) == nameInverse) return false;
        double distance = Math.sqrt(e.distanceToSqr(origin));
        return distance >= minDistance && distance <= maxDistance;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = findEntities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = findEntities(source);
        if (found.size() > 1) throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        if (found.isEmpty() || !(found.get(0) instanceof ServerPlayer player)) throw new CommandSyntaxException("No player was found");
        return player;
    }
}

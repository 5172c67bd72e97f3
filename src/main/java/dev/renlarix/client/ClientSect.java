package dev.renlarix.client;

/** Client mirror of the local player's sect state. */
public final class ClientSect {
    private ClientSect() {}

    public static String name = "";
    public static String rank = "";
    public static int renown, treasury, disciples, discipleCap, radius, members;
    /** Siege progress while the sect is under siege; -1 otherwise. */
    public static int siegeProgress = -1;

    /**
     * An empty name means no sect; clear() resets to this state.
     */
    public static boolean inSect() { return !name.isEmpty(); }

    public static void set(String name, String rank, int renown, int treasury,
                           int disciples, int discipleCap, int radius, int members, int siegeProgress) {
        ClientSect.name = name;
        ClientSect.rank = rank;
        ClientSect.renown = renown;
        ClientSect.treasury = treasury;
        ClientSect.disciples = disciples;
        ClientSect.discipleCap = discipleCap;
        ClientSect.radius = radius;
        ClientSect.members = members;
        // Pass -1 when no siege is running.
        ClientSect.siegeProgress = siegeProgress;
    }

    /** Forget all sect state. */
    public static void clear() { set("", "", 0, 0, 0, 0, 0, 0, -1); }
}

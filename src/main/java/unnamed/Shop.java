package unnamed;

/** The shop slot of a player in the player tables; it carries no data of its own. */
public final class Shop {
}

package nl.belnotro.aeroweather.listeners;

/**
 * Told when a dragged row is dropped off the side of the list. Screens that keep every row leave
 * it as it is.
 */
public interface RemoveListener {

    default void onRemove(int which) {
    }
}

package nl.belnotro.aeroweather.listeners;

/**
 * Told where a dragged row was dropped.
 */
public interface DropListener {

    void onDrop(int from, int to);
}

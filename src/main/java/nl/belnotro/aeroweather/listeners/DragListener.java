package nl.belnotro.aeroweather.listeners;

import android.view.View;
import android.widget.ListView;

/**
 * Told when a row is picked up, moved and put down, for visual effects.
 */
public interface DragListener {

    void onStartDrag(View itemView);

    void onDrag(int x, int y, ListView listView);

    void onStopDrag(View itemView);
}

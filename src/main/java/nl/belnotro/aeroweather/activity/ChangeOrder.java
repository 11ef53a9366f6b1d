/*
 * Lets the user reorder a list of stations passed in the launching intent under "stationlist" and
 * hands the new order back to the caller. onCreate wraps the list in a StationOrderAdapter and,
 * when the list view is a DragNDropListView, attaches drag and drop callbacks to it. A drop moves
 * an item inside the adapter, and a drag start marks the order as changed. On back, the adapter's
 * items are returned under "orderedstationlist" with RESULT_OK, but only if a drag was started.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.StationOrderAdapter;
import nl.belnotro.aeroweather.listeners.DragListener;
import nl.belnotro.aeroweather.listeners.DropListener;
import nl.belnotro.aeroweather.listeners.RemoveListener;
import nl.belnotro.aeroweather.loaders.AppSettings;

public class ChangeOrder extends ListActivity {

	private StationOrderAdapter adapter;

	/**
	 * Set in onStartDrag and read in onBackPressed; it starts false, so a session without any drag
	 * returns no result data.
	 */
	boolean orderChanged = false;

	private DropListener dropListener = new DropListener() {
		@Override
		public void onDrop(int from, int to) {
			// Reads the adapter through getListAdapter, and the instanceof check skips the move if
			// some other adapter type is installed.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof StationOrderAdapter) {
				((StationOrderAdapter) adapter).moveItem(from, to);
				// Redraws the visible rows so they show the moved item at its new position.
				getListView().invalidateViews();
			}
		}
	};

	private RemoveListener removeListener = new RemoveListener() {
	};

	private DragListener dragListener = new DragListener() {

		@Override
		public void onStopDrag(View view) {
			view.setVisibility(View.VISIBLE);
			ImageView draganchorimageview = (ImageView) view
					.findViewById(R.id.draganchorimageview);
			if (draganchorimageview != null) {
				draganchorimageview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStartDrag(View view) {
			// Flagged at drag start, so picking up a row and dropping it back in place still
			// counts as a change.
			orderChanged = true;
			// Hides the dragged row and its anchor while it is being dragged; onStopDrag makes
			// both visible again.
			view.setVisibility(View.INVISIBLE);
			ImageView draganchorimageview = (ImageView) view
					.findViewById(R.id.draganchorimageview);
			if (draganchorimageview != null) {
				draganchorimageview.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onDrag(int x, int y, ListView listView) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragndroplistview);
		ArrayList stationnames = new ArrayList();
		Intent intent = getIntent();
		stationnames = intent.getParcelableArrayListExtra("stationlist");
		adapter = new StationOrderAdapter(this,
				new int[] { R.layout.order_stations_list_item },
				new int[] { R.id.order_station_list_name_text }, stationnames);
		setListAdapter(adapter);

		ListView listView = getListView();
		// Listeners are attached only when the layout supplies a DragNDropListView; otherwise the
		// list is shown but cannot be reordered.
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(dropListener);
			((DragNDropListView) listView).setRemoveListener(removeListener);
			((DragNDropListView) listView).setDragListener(dragListener);
		}

		// Night mode: darker header and bottom panels
		 if (AppSettings.getInstance().isNightMode()) {
			 ((LinearLayout)findViewById(R.id.order_station_list_header_panel)).setBackgroundResource(R.color.title_bg_color_night);
			 ((RelativeLayout)findViewById(R.id.order_station_list_bottom_panel)).setBackgroundResource(R.color.title_bg_color_night);
		 }
	}

	@Override
	public void onBackPressed() {
		// With no drag, no result is set, so the caller gets Android's default canceled result.
		if (orderChanged) {
			Intent result = new Intent();
			result.putParcelableArrayListExtra("orderedstationlist",
					adapter.getItems());
			setResult(Activity.RESULT_OK, result);
		}

		// Runs after setResult so that the result is already stored when the activity finishes.
		super.onBackPressed();

	}
}

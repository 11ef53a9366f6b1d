/*
 * Shows a drag and drop reordering screen, built from the tab layouts, for the station list passed
 * in the intent extra "stationlist". The list is wrapped in a StationOrderAdapter, and when the
 * list view is a DragNDropListView, drop events move items in that adapter while drag starts set
 * orderChanged. Pressing back returns the adapter's current items under "orderedstationlist" with
 * RESULT_OK once any drag has begun.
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

public class TabChangeOrder extends ListActivity {

	private StationOrderAdapter adapter;

	/**
	 * Stays false until a drag begins; onBackPressed uses it to decide whether to send the
	 * reordered list back.
	 */
	boolean orderChanged = false;

	private DropListener dropListener = new DropListener() {
		@Override
		public void onDrop(int from, int to) {
			// Takes the adapter from getListAdapter, and the move happens only if it is a
			// StationOrderAdapter.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof StationOrderAdapter) {
				((StationOrderAdapter) adapter).moveItem(from, to);
				// Forces the visible rows to rebind so the new order appears at once.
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
			// Set as soon as a drag starts, whether or not the drop changes the item's position.
			orderChanged = true;
			// The original row and its drag anchor stay hidden during the drag and are shown again
			// in onStopDrag.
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
		setContentView(R.layout.tab_dragndroplistview);
		ArrayList stationnames = new ArrayList();
		Intent intent = getIntent();
		stationnames = intent.getParcelableArrayListExtra("stationlist");
		
		adapter = new StationOrderAdapter(this,
				new int[] { R.layout.tab_order_stations_list_item },
				new int[] { R.id.order_station_list_name_text }, stationnames);
		setListAdapter(adapter);

		ListView listView = getListView();
		// Only a DragNDropListView receives the listeners, so any other list view leaves the order
		// fixed.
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
		// When nothing was dragged, no result is set and the caller sees the default canceled
		// result.
		if (orderChanged) {
			Intent result = new Intent();
			result.putParcelableArrayListExtra("orderedstationlist",
					adapter.getItems());
			setResult(Activity.RESULT_OK, result);
		}

		// The result must be set before this call, since it finishes the activity.
		super.onBackPressed();

	}
}

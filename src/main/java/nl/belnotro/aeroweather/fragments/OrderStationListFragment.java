/*
 * Shows a station list that the user can reorder by dragging or shorten by removing, and hands the
 * result back to the hosting activity. The stations come in through the arguments bundle and are
 * wrapped in a drag-and-drop adapter on each start. When the list view is a DragNDropListView, it
 * forwards drop, remove and drag events to the listeners held here. The adapter applies drops and
 * removals, and the rows are then redrawn. A started drag marks the list as edited, and on destroy
 * an edited list goes to the activity. The header and bottom panels follow the night-mode
 * preference.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.DragNDropListView;
import nl.belnotro.aeroweather.adapters.DragNDropAdapter;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.DragListener;
import nl.belnotro.aeroweather.listeners.DropListener;
import nl.belnotro.aeroweather.listeners.RemoveListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class OrderStationListFragment extends ListFragment {

	/**
	 * Set once a drag starts; it decides whether onDestroy reports the new order to the activity.
	 */
	boolean isedited = false;
	
	private View headerPanel;
	private View bottomPanel;
	
	StationFrameUpdateListener orderStations;
	PreferenceLoader preferenceLoader;

	/**
	 * setArguments replaces this list wholesale, and the adapter built in onStart uses whatever
	 * list it holds at that moment.
	 */
	ArrayList<Station> content = new ArrayList<Station>();

	private DragNDropAdapter orderadapter;

	@Override
	public void setArguments(Bundle extras) {
		super.setArguments(extras);
		// Retrieve entities from extras
		content = extras.getParcelableArrayList("stationlist");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement StationFrameUpdateListener, otherwise this cast
		// throws ClassCastException.
		orderStations = (StationFrameUpdateListener) activity;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new adapter is built on every start, and its own station list is the one read back in
		// onDestroy.
		orderadapter = new DragNDropAdapter(getActivity(), // getActivity() is current context
				new int[] { R.layout.tab_order_stations_list_item },// xml render type
				new int[] { R.id.order_station_list_name_text },// text view id
				content);// List
		setListAdapter(orderadapter);

		ListView listView = getListView();
		// set the drop listener for the list
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(mDropListener);
			((DragNDropListView) listView).setRemoveListener(mRemoveListener);
			((DragNDropListView) listView).setDragListener(mDragListener);
		}
	}

	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				// invalidateViews makes the visible rows redraw so they show the order the adapter
				// now holds.
				getListView().invalidateViews();
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				// Redraws the visible rows so the removed station disappears from the screen.
				getListView().invalidateViews();
			}
		}
	};

	// dragListener for visual effects
	private DragListener mDragListener = new DragListener() {
		@Override
		public void onStartDrag(View itemView) {
			isedited = true;
			// Hides the picked-up row, and its drag handle if the row has one, while it is
			// dragged; onStopDrag shows both again.
			itemView.setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) itemView.findViewById(R.id.draganchorimageview);
			if (iv != null) {
				iv.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onDrag(int x, int y, ListView listView) {

		}

		@Override
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) itemView.findViewById(R.id.draganchorimageview);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created only here, so setTheme must not be called before the view has been created.
		preferenceLoader = new PreferenceLoader(getActivity());

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.tab_dragndroplistview, null);

		headerPanel = v.findViewById(R.id.order_station_list_header_panel);
		bottomPanel = v.findViewById(R.id.order_station_list_bottom_panel);
		
		// Night colours are applied at inflation; in day mode the panels keep the backgrounds from
		// the layout.
		if (preferenceLoader.isNightMode()) {
			LinearLayout headerPanel = (LinearLayout) v.findViewById(R.id.order_station_list_header_panel);
			headerPanel.setBackgroundResource(R.color.title_bg_color_night);

			RelativeLayout bottomPanel = (RelativeLayout) v.findViewById(R.id.order_station_list_bottom_panel);
			bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
		}
		
		return v;
	}
	
	/**
	 * Sets the panel colours for the current mode in both directions and notifies the adapter so
	 * the rows can redraw; it needs onCreateView to have run first.
	 */
	public void setTheme() {
		if (preferenceLoader.isNightMode()) {

			headerPanel.setBackgroundResource(R.color.title_bg_color_night);
			bottomPanel.setBackgroundResource(R.color.title_bg_color_night);

		} else {
			headerPanel.setBackgroundResource(R.color.title_bg_color);
			bottomPanel.setBackgroundResource(R.color.title_bg_color);
		}
		if (orderadapter != null) orderadapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {

		// Reports the adapter's list only after a drag has happened; orderadapter is set by then
		// because a drag needs the list built in onStart.
		if (isedited) orderStations.onOrderChanged(orderadapter.getStationList());
		super.onDestroy();
	}

}

/*
 * Shows the device's live location on an osmdroid map. The location listener is made once in
 * onCreate and only runs between onResume and onPause. The map and its controller are set in
 * onCreateView, and the callback uses both, so fixes only arrive after the view exists. The placed
 * flag lets one fix through per resume.
 */
package com.raltavio.sabarimala;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltavio.sabarimala.location.FusedLocationListener;
import com.raltavio.sabarimala.location.PlaceMarker;

import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;

/**
 * The live tab: my location and Sabarimala on an osmdroid map. Only the first fix after each
 * resume is placed, each time by a fresh PlaceMarker.
 */
public class DistanceMapFragment extends Fragment {
	MapView map;
	IMapController mapController;
	FusedLocationListener locationListener;
	/**
	 * True from the first fix placed until the next onPause; fixes in between are ignored.
	 */
	private boolean placed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per fragment, so it outlives view recreation. The callback reads whatever
		// map and mapController the latest onCreateView assigned.
		locationListener = new FusedLocationListener(getActivity());
		locationListener.setOnFusedLocationListener(new FusedLocationListener.OnFusedLocationListener() {
			@Override
			public void onReceiveLocation(Location location) {
				if (!placed) {
					// The markers of an earlier resume are replaced, not piled up.
					map.getOverlays().clear();
					new PlaceMarker(getActivity()).setMyLocation(map, mapController, location);
					map.invalidate();
					placed = true;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_distance_map, container, false);

		map = (MapView) rootView.findViewById(R.id.map_distance);
		map.setBuiltInZoomControls(true);
		map.setMultiTouchControls(true);

		mapController = map.getController();
		// Zoom 12 is set on each new view, so a recreated view starts at 12 again.
		mapController.setZoom(12);

		return rootView;
	}

	@Override
	public void onResume() {
		// Starting here rather than in onCreate keeps updates off while the fragment is not in
		// front.
		locationListener.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		locationListener.stop();
		// Reset so the next resume places a fresh location.
		placed = false;
		super.onPause();
	}
}

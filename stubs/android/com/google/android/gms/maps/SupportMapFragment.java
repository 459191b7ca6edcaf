package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment (Play services cannot run here): holds one
 * GoogleMap for its whole life (a retained fragment keeps it across recreation); its view is a
 * plain map area (MapArea) showing that map. getMapAsync hands the map over on the main looper.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapArea area = new MapArea(inflater.getContext(), map);
        map.setArea(area);
        return area;
    }

    @Override
    public void onDestroyView() {
        map.setArea(null);
        super.onDestroyView();
    }
}

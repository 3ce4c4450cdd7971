package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, the map status and the user's
 * location data, draws them into its MapView (Web Mercator around the status target) and
 * snapshots that view. performMapClick and performMarkerClick stand for the user's taps.
 */
public class BaiduMap {
	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12.0f);
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		mapView.invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
		mapView.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	// 本地图不显示InfoWindow
	public void hideInfoWindow() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Draws the MapView into a bitmap of its size (the display's size before it is laid out). */
	public void snapshot(final SnapshotReadyCallback callback) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		if (w == 0 || h == 0) {
			Display display = ((WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			w = display.getWidth();
			h = display.getHeight();
		}
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	void draw(Canvas canvas, int w, int h) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Overlay overlay : overlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				List<LatLng> points = line.getPoints();
				for (int i = 1; i < points.size(); i++) {
					PointF a = toScreen(points.get(i - 1), w, h);
					PointF b = toScreen(points.get(i), w, h);
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			} else if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
				if (icon != null) {
					PointF p = toScreen(marker.getPosition(), w, h);
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
				}
			}
		}
		if (myLocationEnabled && locationData != null) {
			PointF p = toScreen(new LatLng(locationData.latitude, locationData.longitude), w, h);
			paint.setColor(0xFF3385FF);
			canvas.drawCircle(p.x, p.y, 12, paint);
		}
	}

	// 256像素的世界图在zoom级放大2^zoom倍
	private PointF toScreen(LatLng point, int w, int h) {
		double pixelsPerDegree = 256 * Math.pow(2, mapStatus.zoom) / 360;
		LatLng target = mapStatus.target;
		float x = (float) (w / 2 + (point.longitude - target.longitude) * pixelsPerDegree);
		float y = (float) (h / 2 - (mercator(point.latitude) - mercator(target.latitude)) * pixelsPerDegree);
		return new PointF(x, y);
	}

	private static double mercator(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}
}

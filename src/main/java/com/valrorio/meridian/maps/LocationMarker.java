/*
 * Draws the non-selectable current-location dot as a white-ringed, shadowed circle whose fill
 * colour depends on the positioning State. The constructor sizes the marker from the screen's
 * horizontal dpi and sets up two static paints, which every LocationMarker instance shares. Custom
 * colours are kept per instance, and setState copies one of them into the shared fill paint that
 * getBitmap then draws with.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.valrorio.meridian.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LocationMarker extends Marker
{
	public enum State
	{
		BLUETOOTH,
		WIFI,
		SIMULATED,
		OLD
	}

	private final int defaultBluetoothColor = Color.parseColor("#FF157dfb");
	private final int defaultWifiColor = Color.argb(255, 0, 255, 0);
	private final int defaultSimulatedColor = Color.argb(255, 255, 0, 255);
	private final int defaultOldColor = Color.argb(255, 175, 175, 175);

	private int bluetoothColor = defaultBluetoothColor;
	private int wifiColor = defaultWifiColor;
	private int simulatedColor = defaultSimulatedColor;
	private int oldColor = defaultOldColor;

	private static final int whiteColor = Color.WHITE;

	private static final Paint strokePaint = new Paint();

	private static final Paint fillPaint = new Paint();

	// The marker takes about a twelfth of an inch, rounded up to an even pixel count; for example,
	// xdpi 330 gives ceil(38.8) = 39, which becomes 40. The stroke is then ceil(40 / 9.5) = 5, at
	// least 2, and is bumped to 6 so it stays even.
	public LocationMarker(Context context, State state)
	{
		super(0f, 0f);
		setName(context.getString(R.string.mr_location_current_location));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(whiteColor);
		strokePaint.setShadowLayer(4, 0, 0, Color.DKGRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(colorForState(state));
		int size = (int) Math.ceil(context.getResources().getDisplayMetrics().xdpi / 8.5);
		if (size % 2 != 0)
		{
			size += 1;
		}
		setSize(size, size);
		float stroke = (int) Math.max(Math.ceil(getSize()[0] / 9.5), 2);
		strokePaint.setStrokeWidth(stroke % 2 != 0 ? stroke + 1 : stroke);
	}

	@Override
	public boolean canBeSelected()
	{
		return false;
	}

	// Only the stored colour is reset, so a marker already showing this state keeps its old fill
	// until setState is called again.
	public void clearCustomColor(@NonNull State state)
	{
		switch (state)
		{
			case BLUETOOTH:
				bluetoothColor = defaultBluetoothColor;
				break;
			case WIFI:
				wifiColor = defaultWifiColor;
				break;
			case SIMULATED:
				simulatedColor = defaultSimulatedColor;
				break;
			case OLD:
				oldColor = defaultOldColor;
				break;
		}
	}

	public int colorForState(State state)
	{
		switch (state)
		{
			case BLUETOOTH:
				return bluetoothColor;
			case WIFI:
				return wifiColor;
			case SIMULATED:
				return simulatedColor;
			case OLD:
				return oldColor;
			default:
				return defaultOldColor;
		}
	}

	// The circles are centred in a square 2 pixels smaller than the bitmap. For size 40 and stroke
	// 6, the centre is 19, the ring is drawn at radius 15.5 and covers 12.5 to 18.5, and the fill
	// radius of 12.5 meets the ring's inner edge.
	@Override
	public Bitmap getBitmap()
	{
		int[] size = getSize();
		Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		size[0] -= 2;
		size[1] -= 2;
		Canvas canvas = new Canvas(bitmap);
		float cx = size[0] / 2f;
		float cy = size[1] / 2f;
		float r = size[0] / 2f - strokePaint.getStrokeWidth();
		float ringRadius = size[0] / 2f - strokePaint.getStrokeWidth() / 2 - 0.5f;
		float fillRadius = r - 0.5f;
		canvas.drawCircle(cx, cy, ringRadius, strokePaint);
		canvas.drawCircle(cx, cy, fillRadius, fillPaint);
		return bitmap;
	}

	// Only the stored colour changes, and it takes effect on the next setState for that state.
	public void setCustomColor(@NonNull State state, @ColorInt int color)
	{
		switch (state)
		{
			case BLUETOOTH:
				bluetoothColor = color;
				break;
			case WIFI:
				wifiColor = color;
				break;
			case SIMULATED:
				simulatedColor = color;
				break;
			case OLD:
				oldColor = color;
				break;
		}
	}

	public void setState(@NonNull State state)
	{
		fillPaint.setColor(colorForState(state));
	}

}

/*
 * Builds a square map-control image button with zero padding whose icon and background swap
 * colours when selected. Selected shows a white icon on the highlighted background tinted with the
 * tint colour, and unselected shows a tinted icon on a white background. Setting a background can
 * apply the drawable's own padding, so each method sets padding back to zero after changing the
 * background or the image.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;

public class MapButton extends android.widget.ImageButton
{
	private int tintColor = Color.argb(255, 120, 120, 120);

	public MapButton(Context context, int iconResource)
	{
		this(context, null);
		setIconResource(iconResource);
		setPadding(0, 0, 0, 0);
	}

	public MapButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setBackgroundResource(R.drawable.mr_map_controls_bg_white);

		setPadding(0, 0, 0, 0);
	}

	/**
	 * A resource id of zero or less clears the icon instead of loading one.
	 */
	public void setIconResource(int iconResource)
	{
		Drawable icon = (iconResource > 0 ? ContextCompat.getDrawable(getContext(), iconResource) : null);
		setImageDrawable(icon);
		setPadding(0, 0, 0, 0);
	}

	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);

		int color = (selected ? Color.WHITE : tintColor);

		getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

		int resource = (selected ? R.drawable.mr_map_controls_bg_highlighted : R.drawable.mr_map_controls_bg_white);
		setBackgroundResource(resource);

		int backgroundTint = (selected ? tintColor : Color.WHITE);
		setBackgroundTintList(ColorStateList.valueOf(backgroundTint));

		setPadding(0, 0, 0, 0);
	}

	/**
	 * Only stores the colour, which shows up on the next setSelected call.
	 */
	public void setTintColor(@ColorInt int tintColor)
	{
		this.tintColor = tintColor;
	}
}

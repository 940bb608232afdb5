package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Base of the map's level pickers: a view that is collapsed to a button or expanded to a list of levels, and tells
 * the app which level the user picked.
 */
public abstract class LevelPickerControl extends RelativeLayout {

    /**
     * Told the key of the level the user picked.
     */
    public interface LevelSelectedListener {
        void levelSelected(EditorKey levelKey);
    }

    protected boolean expanded;
    /**
     * Null until setLevelSelectedListener is called, so a subclass must check it before reporting
     * a pick.
     */
    protected LevelSelectedListener levelSelectedListener;

    public LevelPickerControl(Context context) {
        super(context);
    }

    public void setLevelSelectedListener(LevelSelectedListener listener) {
        this.levelSelectedListener = listener;
    }

    /**
     * Only stores the flag; it neither redraws the view nor calls the listener.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract void toggleExpanded();

    public abstract void setSelectedLevel(EditorKey levelKey);
}

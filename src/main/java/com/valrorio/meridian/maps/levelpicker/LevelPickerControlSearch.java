/*
 * Builds a map-level picker that collapses to a 56 dp square button and expands into a search
 * field over a scrolling list of buildings or floors. The nested FilteredMapInfoList groups the
 * given maps by group key, orders the groups and levels, and keeps a text-filtered copy. Both
 * adapters read this list on every getView and getCount. When the group count exceeds the
 * threshold, the list starts with BuildingAdapter, and tapping a building swaps in FloorAdapter
 * for that building, with a back arrow leading back. Typing is debounced before filtering, and
 * tapping a floor row records the selected level and reports it to levelSelectedListener. The
 * fields showFloors, selectedBuilding and selectedLevelId are shared by the control and both
 * adapters.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI control for picking buildings and levels, with a search field.
 */
public class LevelPickerControlSearch extends LevelPickerControl {

    private final static MeridianLogger log = MeridianLogger.forTag("PickerControl");
    private int accentColor;
    private final RelativeLayout container;
    private final ImageView levelIcon;
    final EditText searchEditText;
    private final View divider;
    private final ListView listView;
    private final FloorAdapter floorAdapter;
    private final BuildingAdapter buildingAdapter;
    /**
     * Side of the collapsed square button in pixels, from 56 dp; setExpanded rebuilds the same
     * square when collapsing.
     */
    private final int buttonSize = Dev.get().dpToPix(56);
    /**
     * Filled once by setMaps in the constructor and read by both adapters each time they count or
     * draw rows; it also holds the current filter text.
     */
    private FilteredMapInfoList mapList = new FilteredMapInfoList();
    /**
     * Id of the level shown as selected; null or empty means none, and then the position lookups
     * return -1.
     */
    private String selectedLevelId = null;
    private final ImageView clearIcon;
    private final ImageView backArrow;
    /**
     * Delay between the last keystroke and the filter run, in milliseconds; each new edit cancels
     * and restarts the wait.
     */
    private long debounceDelayMs = 1000L;
    /**
     * True while the list shows the floors of one building in multi-building mode. A building tap
     * sets it; resetToBuildings clears it, and so does BuildingAdapter each time it draws a row.
     */
    private boolean showFloors;
    /**
     * Group count above which the picker lists buildings first instead of all floors under group
     * headers.
     */
    private int multiBuildingThreshold;
    /**
     * Displayed label of the building whose floors are shown (its name, the unnamed-building label
     * or the no-associated-building text); findGroupKey turns it back into a group key.
     */
    private String selectedBuilding;
    /**
     * Runs after the debounce delay and reads the field's text at run time, so it filters by the
     * latest text rather than the text present when it was posted.
     */
    private Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            applyFilter(searchEditText.getText().toString());
        }
    };

    /**
     * Builds all child views, all hidden except the level icon, and adds them to a RelativeLayout
     * container in a fixed order. A null options argument falls back to the default options for
     * the accent colour.
     */
    public LevelPickerControlSearch(Context context, MapOptions options, List<MapInfo> maps, int multiBuildingThreshold) {
        super(context);
        if (options == null) {
            options = MapOptions.getDefaultOptions();
        }
        this.accentColor = options.ACCENT_COLOR;
        this.multiBuildingThreshold = multiBuildingThreshold;
        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
        // A tap anywhere on the collapsed button flips between the square button and the expanded
        // list.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setExpanded(!expanded);
            }
        });
        int elevation = Dev.get().dpToPix(2);
        container.setElevation(elevation);

        levelIcon = new ImageView(context);
        levelIcon.setImageResource(R.drawable.mr_ic_action_levels);
        String levelsText = getResources().getString(R.string.mr_mappicker_search_buildings_floors);
        levelIcon.setContentDescription(levelsText);
        // The fixed ids 100 to 105 let the RelativeLayout rules below (START_OF, BELOW) refer to
        // these views.
        levelIcon.setId(100);
        levelIcon.setColorFilter(accentColor);
        levelIcon.setClickable(false);

        // Maps must be grouped before the hint and adapter choices below, because both call
        // hasMultipleBuildings, which counts the groups.
        mapList.setMaps(maps);

        searchEditText = new EditText(context);
        searchEditText.setVisibility(View.GONE);
        searchEditText.setId(101);
        // Minimum touch height of 48 dp, rounded to the nearest pixel: at density 1.33 it is 63.84
        // + 0.5 = 64.34, truncated to 64.
        searchEditText.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        // The size is given in pixels, so it is the pixel value of 8 dp; it scales with density
        // but not with the user's font scale.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dev.get().dpToPix(8));
        searchEditText.setTypeface(FontUtil.getFont(getContext()));
        // With touch exploration on, the hint names what can be searched instead of the generic
        // search text used in single-building mode.
        searchEditText.setHint(isExploreByTouchEnabled() ? getBuildingsFloorsHint():getSearchHint());
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.mr_search_picker_hint_text));
        searchEditText.setBackgroundColor(Color.TRANSPARENT);
        searchEditText.setCompoundDrawablePadding(Dev.get().dpToPix(8));
        Drawable dr = ContextCompat.getDrawable(context, R.drawable.mr_ic_search);
        if(dr != null) {
            // API 29 and later tint through BlendModeColorFilter; older versions use the
            // PorterDuff form. Both use SRC_IN, so the icon takes the hint colour.
            if (Build.VERSION.SDK_INT >= 29) {
                int color = ContextCompat.getColor(context, R.color.mr_search_picker_hint_text);
                BlendModeColorFilter blendModeColorFilter = new BlendModeColorFilter(color, BlendMode.SRC_IN);
                dr.setColorFilter(blendModeColorFilter);
            } else {
                dr.setColorFilter(ContextCompat.getColor(context, R.color.mr_search_picker_hint_text), PorterDuff.Mode.SRC_IN);
            }
        }
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        // Shows the clear icon while there is text, restores the hint when the field is emptied,
        // and debounces filtering. clearIcon is assigned further down, and the watcher only reads
        // it on text changes, so no text may be set on the field before that assignment.
        searchEditText.addTextChangedListener(new TextWatcher() {
            // Created on the constructing thread, so the posted filter runs on that thread's
            // looper.
            Handler handler = new Handler();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                    if (isExploreByTouchEnabled()) {
                        searchEditText.setHint(getBuildingsFloorsHint());
                    }
                    else {
                        searchEditText.setHint(getSearchHint());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancels any pending run so only the last edit within the delay triggers a
                // filter.
                if (filterRunnable != null) {
                    handler.removeCallbacks(filterRunnable);
                }
                if (editable.length() > 0) {
                    handler.postDelayed(filterRunnable, debounceDelayMs);
                } else {
                    // An empty field filters at once and restores the full list without waiting;
                    // clearSearch and the clear icon both reach this path.
                    applyFilter(null);
                }
            }
        });

        clearIcon = new ImageView(context);
        clearIcon.setImageResource(R.drawable.mr_ic_action_close);
        String clearText = getResources().getString(R.string.mr_mappicker_accessibility_search_clear_text);
        clearIcon.setContentDescription(clearText);
        clearIcon.setId(104);
        clearIcon.setColorFilter(ContextCompat.getColor(context, R.color.mr_search_picker_hint_text), PorterDuff.Mode.SRC_IN);
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text goes through the watcher, which hides this icon and clears
                // the filter immediately.
                searchEditText.setText("");
            }
        });
        clearIcon.setVisibility(View.GONE);

        divider = new View(context);
        divider.setVisibility(View.GONE);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.mr_md_gray_100));
        divider.setId(103);

        backArrow = new ImageView(context);
        backArrow.setImageResource(R.drawable.mr_level_picker_back_arrow);
        backArrow.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings));
        backArrow.setId(105);
        backArrow.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // Only FloorAdapter shows the arrow, and only while a building's floors are listed.
        backArrow.setVisibility(GONE);
        backArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToBuildings();
            }
        });

        listView = new ListView(context);
        floorAdapter = new FloorAdapter(context);
        buildingAdapter = new BuildingAdapter(context);
        listView.setDivider(null);
        // The adapter is chosen once here from the group count. Later it changes only on a
        // building tap and in resetToBuildings.
        listView.setAdapter(hasMultipleBuildings() ? buildingAdapter : floorAdapter);
        listView.setVisibility(View.GONE);
        listView.setId(102);

        // Only the container is added to this control, and every other view goes inside it. Its
        // layout params switch between the square button and full width in setExpanded.
        addView(container, buttonLayoutParams());
        container.addView(levelIcon, iconLayoutParams(false));

        // The back arrow sits at the container's top-left, in the same row as the search field,
        // which searchLayoutParams(true) indents by 44 dp to make room for it.
        RelativeLayout.LayoutParams backArrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int largeMargin = Dev.get().dpToPix(18);
        int smallMargin = Dev.get().dpToPix(4);
        backArrowParams.setMargins(largeMargin, largeMargin, largeMargin, smallMargin);
        backArrowParams.addRule(ALIGN_PARENT_TOP);
        container.addView(backArrow, backArrowParams);

        container.addView(searchEditText, searchLayoutParams(false));

        RelativeLayout.LayoutParams clearIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        largeMargin = Dev.get().dpToPix(16);
        smallMargin = Dev.get().dpToPix(12);
        clearIconParams.setMargins(0, smallMargin, largeMargin, 0);
        clearIconParams.addRule(ALIGN_PARENT_RIGHT, searchEditText.getId());
        container.addView(clearIcon, clearIconParams);

        RelativeLayout.LayoutParams dividerParams = new LayoutParams(
                LayoutParams.FILL_PARENT, Dev.get().dpToPix(1));
        dividerParams.setMargins(0, 0, 0, Dev.get().dpToPix(4));
        // The divider and then the list stack below the search field through these BELOW rules, so
        // the list starts under the search row.
        dividerParams.addRule(BELOW, searchEditText.getId());
        container.addView(divider, dividerParams);

        RelativeLayout.LayoutParams listViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        int margin0_5 = Dev.get().dpToPix(0.5f);
        listViewParams.setMargins(margin0_5, 0, margin0_5, Dev.get().dpToPix(8));
        listViewParams.addRule(BELOW, divider.getId());
        container.addView(listView, listViewParams);
    }

    /**
     * Passes null options, so the default options and their accent colour are used.
     */
    public LevelPickerControlSearch(Context context, List<MapInfo> maps, int multiBuildingThreshold) {
        this(context, null, maps, multiBuildingThreshold);
    }

    /**
     * Collapsed, the icon is centred in the square; expanded, it moves to the end edge with a 10
     * dp top margin, though setExpanded hides it at the same time.
     */
    private RelativeLayout.LayoutParams iconLayoutParams(boolean expand) {
        RelativeLayout.LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (expand) {
            iconLayoutParams.topMargin = Dev.get().dpToPix(10);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            iconLayoutParams.topMargin = Dev.get().dpToPix(2);
            iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return iconLayoutParams;
    }

    /**
     * Hides the soft keyboard before emptying the field. The empty text then clears the filter
     * through the text watcher without the debounce delay.
     */
    private void clearSearch() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        searchEditText.setText("");
    }

    /**
     * An indent of true gives a 44 dp start margin so the text clears the back arrow shown in
     * floor mode; false gives 16 dp. The field is pinned to the top and ends at the start of
     * levelIcon.
     */
    private RelativeLayout.LayoutParams searchLayoutParams(boolean indent) {
        RelativeLayout.LayoutParams searchLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int startMargin;
        if (!indent) {
            startMargin = Dev.get().dpToPix(16);
        } else {
            startMargin = Dev.get().dpToPix(44);
        }
        searchLayoutParams.setMargins(startMargin, Dev.get().dpToPix(4),
                Dev.get().dpToPix(16), Dev.get().dpToPix(2));
        searchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        searchLayoutParams.addRule(RelativeLayout.START_OF, levelIcon.getId());
        return searchLayoutParams;
    }

    /**
     * Recomputes the filtered groups and refreshes whichever adapter is attached, so the list
     * redraws from the new filter. Passing the same text twice in a row has no effect, since
     * setFilter only rebuilds when the text changes.
     */
    void applyFilter(String filterText) {
        // hasMultipleBuildings is passed as showAllBuildings, so in multi-building mode only
        // building labels are matched, not map names, unless showFloors limits the search to one
        // building's floors.
        mapList.setFilter(filterText, hasMultipleBuildings(), showFloors, selectedBuilding, getContext());
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof BuildingAdapter) {
            buildingAdapter.notifyDataSetChanged();
        } else {
            floorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search stays hidden only when the shared setting disables it and the maps are few: fewer
     * than 10 groups and no group with 10 or more maps. Any one of those conditions failing makes
     * the search field show.
     */
    private boolean shouldHideSearch() {
        return !Meridian.getShared().isMapPickerSearchEnabled() && mapList.getMaps().size() < 10 && !mapList.hasManyMaps;
    }

    /**
     * Square button params anchored to the top end corner of this control.
     */
    private RelativeLayout.LayoutParams buttonLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Hint used with touch exploration. In multi-building mode it names floors or buildings
     * depending on showFloors; otherwise it is the combined buildings-and-floors text.
     */
    private CharSequence getBuildingsFloorsHint() {
        if (hasMultipleBuildings()) {
            if (showFloors) {
                return getResources().getString(R.string.mr_mappicker_search_floors);
            } else {
                return getResources().getString(R.string.mr_mappicker_search_buildings);
            }
        }
        return getResources().getString(R.string.mr_mappicker_search_buildings_floors);
    }

    /**
     * Same as getBuildingsFloorsHint in multi-building mode; in single-building mode it falls back
     * to the generic search text.
     */
    private CharSequence getSearchHint() {
        if (hasMultipleBuildings()) {
            if (showFloors) {
                return getResources().getString(R.string.mr_mappicker_search_floors);
            } else {
                return getResources().getString(R.string.mr_mappicker_search_buildings);
            }
        }
        return getResources().getString(R.string.mr_search);
    }

    /**
     * Counts groups, not maps, because getMaps returns one list per group. With a threshold of 1,
     * two buildings give true, while one building with twenty floors gives false.
     */
    private boolean hasMultipleBuildings() {
        return mapList.getMaps().size() > multiBuildingThreshold;
    }

    /**
     * Leaves floor mode: attaches BuildingAdapter, refilters the current text against building
     * labels, scrolls to the building holding the selected level and restores the unindented
     * field.
     */
    private void resetToBuildings() {
        showFloors = false;
        listView.setAdapter(buildingAdapter);
        // The search text was filtered for the building's floors; it is filtered again for the
        // buildings (cleared first, as the same text alone does not filter again).
        applyFilter(null);
        applyFilter(searchEditText.getText().toString());
        // With showFloors now false, this is the index in groupOrder of the selected level's
        // building, or -1 when no level is selected.
        listView.setSelection(FilteredMapInfoList.findSelectedPosition(mapList, selectedLevelId, showFloors, selectedBuilding, getContext()));
        searchEditText.setHint(getSearchHint());
        searchEditText.setLayoutParams(searchLayoutParams(false));
    }

    /**
     * True only when accessibility and touch exploration are both on; a missing service counts as
     * off.
     */
    public boolean isExploreByTouchEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return false;
        }

        final boolean accessibilityEnabled = manager.isEnabled();
        final boolean touchExplorationEnabled = manager.isTouchExplorationEnabled();

        return accessibilityEnabled && touchExplorationEnabled;
    }

    /**
     * Expanding shows the search row, divider and list and scrolls to the selection. Collapsing
     * clears the search, hides them all and shrinks the container back to the square button.
     * super.setExpanded runs first in both cases.
     */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            levelIcon.setVisibility(View.GONE);
            levelIcon.setLayoutParams(iconLayoutParams(expanded));
            if (listView.getAdapter() instanceof FloorAdapter) {
                // When FloorAdapter lists one building's floors, a hidden search field is
                // INVISIBLE rather than GONE, so it keeps its height and the list stays below the
                // row holding the back arrow.
                searchEditText.setVisibility(shouldHideSearch() ? ((showFloors) ? View.INVISIBLE : View.GONE) : View.VISIBLE);
            } else {
                searchEditText.setVisibility(shouldHideSearch() ? View.GONE : View.VISIBLE);
            }

            divider.setVisibility(shouldHideSearch() ? View.GONE : View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // In multi-building mode, a level that cannot be found in the current view drops back
            // to the building list. This covers no selection, or a selected level outside the
            // building whose floors are shown.
            if (hasMultipleBuildings()) {
                int pos = FilteredMapInfoList.findSelectedPosition(mapList, selectedLevelId, showFloors, selectedBuilding, getContext());
                if (pos == -1) {
                    resetToBuildings();
                } else {
                    listView.setSelection(FilteredMapInfoList.findSelectedPosition(mapList, selectedLevelId, showFloors, selectedBuilding, getContext()));
                }
            } else {
                // Single-building positions count one header row per group before each group's
                // maps, so the selected level is found by the same row layout the adapter draws.
                listView.setSelection(mapList.findLevelPosition(selectedLevelId));
            }

            // Expanded, the container spans the full width with a 16 dp bottom margin instead of
            // the fixed square.
            RelativeLayout.LayoutParams searchLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            searchLayoutParams.setMargins(0, 0, 0, Dev.get().dpToPix(16));
            container.setBackgroundResource(R.drawable.mr_map_controls_bg);
            container.setLayoutParams(searchLayoutParams);
        } else {
            // Hides the keyboard and empties the field, which also resets the filter before the
            // list is hidden.
            clearSearch();

            listView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            backArrow.setVisibility(GONE);

            levelIcon.setImageResource(R.drawable.mr_ic_action_levels);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setLayoutParams(iconLayoutParams(false));
            container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
            // Same square params as buttonLayoutParams, rebuilt so the container shrinks back to
            // the button.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
        }
        container.requestLayout();
    }

    /**
     * Delegates with the key's id, since selection is tracked by level id throughout.
     */
    @Override
    public void setSelectedLevel(EditorKey key) {
        setSelectedLevel(key.getId());
    }

    /**
     * Records the level and redraws the attached adapter so the check mark moves. It does not
     * scroll or report to levelSelectedListener.
     */
    public void setSelectedLevel(final String levelId) {
        selectedLevelId = levelId;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof BuildingAdapter) {
            buildingAdapter.notifyDataSetChanged();
        } else {
            floorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the expanded state, then hides the level icon and removes the container's tap handler,
     * so the button no longer toggles on tap. The control is made visible when it is now expanded
     * and currently hidden; every other case hides it.
     */
    @Override
    public void toggleExpanded() {
        setExpanded(!expanded);
        levelIcon.setVisibility(View.GONE);
        container.setOnClickListener(null);
        if (expanded && (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Groups maps by group key and keeps a case-insensitive text filter over them.
     * getMapAtPosition and findLevelPosition count rows the way the floor list draws them: for
     * each group in groupOrder, a header row and then its maps in level order.
     */
    public static class FilteredMapInfoList {
        /**
         * Every map, keyed by its group key id, or by NO_GROUP when it has none; each list is
         * sorted by level.
         */
        private Map<String, List<MapInfo>> mapsByGroup;
        /**
         * Maps matching the current filter, keyed the same way; empty when there is no filter.
         */
        private Map<String, List<MapInfo>> filteredByGroup;
        /**
         * Last filter passed to setFilter; null or empty means unfiltered.
         */
        private String filterText;
        /**
         * Pairs of group key and group name (empty when unnamed), with NO_GROUP first and the rest
         * sorted by name ignoring case. This fixes the order of every group list returned.
         */
        private List<Pair<String, String>> groupOrder = new ArrayList<>();
        /**
         * Set once any group holds 10 or more maps; shouldHideSearch reads it.
         */
        private boolean hasManyMaps;

        public FilteredMapInfoList() {
            mapsByGroup = new HashMap<>();
            filteredByGroup = new HashMap<>();
        }

        /**
         * Returns the position to scroll to, or -1 when no level id is given or the level is not
         * found. In building mode it is the index in groupOrder of the group holding the level,
         * searched over all maps. In floor mode it is 1 plus the level's index in the selected
         * building's unfiltered list, since row 0 is the header, so the third floor gives 3.
         */
        static int findSelectedPosition(FilteredMapInfoList filteredMapInfoList, String selectedLevelId, boolean showFloors, String selectedBuilding, Context context) {
            if (!Strings.isNullOrEmpty(selectedLevelId)) {
                int idx = 0;
                if (!showFloors) {
                    for (String key : filteredMapInfoList.mapsByGroup.keySet()) {
                        for (MapInfo info : filteredMapInfoList.mapsByGroup.get(key)) {
                            if (info.getKey().getId().equals(selectedLevelId)) {
                                for (Pair<String, String> group : filteredMapInfoList.groupOrder) {
                                    if (group.first.equals(key)) {
                                        return filteredMapInfoList.groupOrder.indexOf(group);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    idx = 1;
                    // The building is held as a display label, so it is first resolved back to a
                    // group key.
                    String key = filteredMapInfoList.findGroupKey(selectedBuilding, context);
                    if (!Strings.isNullOrEmpty(key)) {
                        for (MapInfo info : filteredMapInfoList.mapsByGroup.get(key)) {
                            if (info.getKey().getId().equals(selectedLevelId)) {
                                return idx;
                            }
                            idx++;
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * Maps a row position to the map on it, with one header row per group; header rows and
         * positions past the end give null. With group A (2 maps) and group B (1 map), rows are 0
         * header A, 1 and 2 the maps of A, 3 header B, 4 the map of B, so position 3 returns null
         * and position 4 returns B's map.
         */
        static MapInfo getMapAtPosition(FilteredMapInfoList filteredMapInfoList, int position, boolean filtered) {
            List<List<MapInfo>> mapInfoList = filtered ? filteredMapInfoList.getFilteredMaps() : filteredMapInfoList.getMaps();
            int count = 0;

            // Each group takes one header row before its maps.
            for(List<MapInfo> infoList: mapInfoList) {
                if(count == position) {
                    break;
                }
                for(MapInfo info: infoList) {
                    count++;
                    if(count == position) {
                        return info;
                    }
                }
                // Counts the next group's header row before moving on to that group.
                count++;
            }
            return null;
        }

        // Resolves a displayed building name back to its group key.
        private String findGroupKey(String groupName, Context context) {
            // Checks each group in groupOrder and returns the first match's key, or null. An
            // unnamed group matches either the no-associated-building text or its unnamed-building
            // label, and a named group matches its name ignoring case. Without a context, unnamed
            // groups cannot match.
            for (Pair<String, String> group : groupOrder) {
                boolean isUnnamedBuilding = Strings.isNullOrEmpty(group.second)
                        && context != null
                        && (context.getResources().getString(R.string.mr_mappicker_no_associated_building).equals(groupName)
                        || unnamedBuildingLabel(group.first, context).equals(groupName));
                boolean isNamedBuilding = (!Strings.isNullOrEmpty(group.second)
                        && group.second.equalsIgnoreCase(groupName));
                if (isUnnamedBuilding || isNamedBuilding) {
                    return group.first;
                }
            }
            return null;
        }

        private List<List<MapInfo>> toOrderedLists(Map<String, List<MapInfo>> input) {
            // Build a list of maps in order of groupOrder (alphabetized)
            List<List<MapInfo>> result = new ArrayList<>();
            if (input == null) {
                return result;
            }
            // A null input gives an empty list. Groups absent from the input, such as those with
            // no filter match, are skipped, so indexes in the result can differ from groupOrder
            // indexes.
            for (Pair<String, String> group : groupOrder) {
                if (input.get(group.first) != null) {
                    result.add(input.get(group.first));
                }
            }
            return result;
        }

        /**
         * Label for a group with a key but no name: the unnamed-building text followed by the key
         * id in parentheses. The list shows this same string, and findGroupKey and setFilter match
         * against it.
         */
        private String unnamedBuildingLabel(String buildingKeyId, Context context) {
            return context.getResources().getString(R.string.mr_mappicker_unnamed_building)
                    + " (" + buildingKeyId + ")";
        }

        /**
         * Filtered groups when a filter is set, otherwise all groups, ordered by groupOrder.
         */
        public List<List<MapInfo>> getFilteredMaps() {
            return toOrderedLists(Strings.isNullOrEmpty(filterText) ? mapsByGroup : filteredByGroup);
        }

        /**
         * Returns the map on a row of one group's floor list, where row 0 is the header, so
         * position n gives the nth map counting from 1. The first argument is looked up as a key
         * in getMap, so it must be a group key, and the filtered lists are used while a filter is
         * set.
         */
        public MapInfo getFloorInBuilding(String buildingName, int position) {
            if (Strings.isNullOrEmpty(buildingName) || position == 0) {
                return null;
            }
            int count = 0;
            for (MapInfo info : getMap().get(buildingName)) {
                count ++;
                if (count == position) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Unordered group map, filtered or not depending on the current filter.
         */
        public Map<String, List<MapInfo>> getMap() {
            return Strings.isNullOrEmpty(filterText) ? mapsByGroup : filteredByGroup;
        }

        /**
         * All groups in groupOrder, ignoring the filter; its size is the group count used by
         * hasMultipleBuildings.
         */
        public List<List<MapInfo>> getMaps() {
            return toOrderedLists(mapsByGroup);
        }

        // Position of the level in the list of group headers and maps, or -1.
        int findLevelPosition(String levelId) {
            if (Strings.isNullOrEmpty(levelId)) {
                return -1;
            }
            // Counts over all maps, not the filtered ones. Each map adds one row, and each group
            // adds one more after its maps, which acts as the next group's header; with groups of
            // 2 and 1 maps, the single map of the second group is at 4.
            int position = 0;
            for (List<MapInfo> infoList : getMaps()) {
                for (MapInfo info : infoList) {
                    position++;
                    if (info.getKey().getId().equals(levelId)) {
                        return position;
                    }
                }
                position++;
            }
            return -1;
        }

        /**
         * Rebuilds filteredByGroup only when the text differs from the last call, or while the
         * stored text is null. In floor mode only floor names inside the selected building are
         * matched. Otherwise single-building mode matches map names or building labels, and
         * multi-building mode matches building labels only. All matching is a case-insensitive
         * substring test.
         */
        public void setFilter(String filter, boolean showAllBuildings, boolean showFloors, String selectedBuilding, Context context) {
            if ((this.filterText == null) || (!this.filterText.equals(filter))) {
                this.filterText = filter;
                filteredByGroup.clear();
                // An empty filter leaves the filtered map empty, so getFilteredMaps falls back to
                // all groups.
                if (Strings.isNullOrEmpty(filterText)) return;

                if (showFloors) {
                    String buildingKey = findGroupKey(selectedBuilding, context);
                    if (!Strings.isNullOrEmpty(buildingKey)) {
                        for (MapInfo mapInfo : mapsByGroup.get(buildingKey)) {
                            if (mapInfo.getName().toLowerCase().contains(filter.toLowerCase())) {
                                if (filteredByGroup.get(buildingKey) == null) {
                                    filteredByGroup.put(buildingKey, new ArrayList<>());
                                }
                                filteredByGroup.get(buildingKey).add(mapInfo);
                            }
                        }
                    }
                } else {
                    for (List<MapInfo> mapInfoList : mapsByGroup.values()) {
                        for (MapInfo mapInfo : mapInfoList) {
                            // Outside multi-building mode, a map whose own name contains the text
                            // is kept and the building checks are skipped; for example, filter "2"
                            // keeps a map named "Level 2".
                            if (!showAllBuildings && mapInfo.getName().toLowerCase().contains(filter.toLowerCase())) {
                                String mapKey;
                                if (mapInfo.getGroupKey() == null) {
                                    mapKey = "NO_GROUP";
                                } else {
                                    mapKey = mapInfo.getGroupKey().getId();
                                }
                                if (filteredByGroup.get(mapKey) == null) {
                                    filteredByGroup.put(mapKey, new ArrayList<>());
                                }
                                filteredByGroup.get(mapKey).add(mapInfo);
                                continue;
                            }

                            // Ensure that the user can filter by unnamed building
                            boolean inUnknownGroup = Strings.isNullOrEmpty(mapInfo.getGroupName()) &&
                                    context.getResources().getString(R.string.mr_mappicker_no_associated_building)
                                            .toLowerCase()
                                            .contains(filter.toLowerCase());

                            // Unnamed groups with a key are also matched by their unnamed-building
                            // label; this check is skipped when the no-associated-building check
                            // already matched.
                            boolean inUnnamedGroup = !inUnknownGroup && mapInfo.getGroupKey() != null &&
                                    Strings.isNullOrEmpty(mapInfo.getGroupName()) &&
                                    unnamedBuildingLabel(mapInfo.getGroupKey().getId(), context)
                                            .toLowerCase()
                                            .contains(filter.toLowerCase());

                            // A map is kept when any of the three building checks passes, so a
                            // matching building keeps all its maps.
                            if (inUnknownGroup || inUnnamedGroup
                                    || (mapInfo.getGroupName() != null && mapInfo.getGroupName().toLowerCase().contains(filter.toLowerCase()))) {
                                String mapKey;
                                if (mapInfo.getGroupKey() == null) {
                                    mapKey = "NO_GROUP";
                                } else {
                                    mapKey = mapInfo.getGroupKey().getId();
                                }
                                if (filteredByGroup.get(mapKey) == null) {
                                    filteredByGroup.put(mapKey, new ArrayList<>());
                                }
                                filteredByGroup.get(mapKey).add(mapInfo);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Replaces the grouping with the given list, which is iterated directly, so a null list
         * throws. Each group is sorted by level, lowest first unless the shared
         * highest-floor-on-top setting is on, and then groupOrder is rebuilt.
         */
        public void setMaps(List<MapInfo> maps) {
            mapsByGroup.clear();
            groupOrder.clear();
            for (MapInfo mapInfo : maps) {
                if (mapInfo.getGroupKey() == null) {
                    if (mapsByGroup.get("NO_GROUP") == null) {
                        mapsByGroup.put("NO_GROUP", new ArrayList<>());
                    }
                    mapsByGroup.get("NO_GROUP").add(mapInfo);
                } else {
                    if (mapsByGroup.get(mapInfo.getGroupKey().getId()) == null) {
                        mapsByGroup.put(mapInfo.getGroupKey().getId(), new ArrayList<>());
                    }
                    mapsByGroup.get(mapInfo.getGroupKey().getId()).add(mapInfo);
                }
            }

            for (List<MapInfo> mapInfoList : mapsByGroup.values()) {
                if (!hasManyMaps && mapInfoList.size() >= 10) {
                    hasManyMaps = true;
                }
                Collections.sort(mapInfoList, new Comparator<MapInfo>() {
                    @Override
                    public int compare(MapInfo mapInfo, MapInfo mapInfo2) {
                        // The setting is read on each comparison, so its value at the time setMaps
                        // runs decides the order.
                        if (Meridian.getShared().isMapPickerHighestFloorOnTop()) {
                            return Integer.compare(mapInfo2.getLevel(), mapInfo.getLevel());
                        }
                        return Integer.compare(mapInfo.getLevel(), mapInfo2.getLevel());
                    }
                });
            }

            for (String mapKey : mapsByGroup.keySet()) {
                // The group's name comes from its first map after sorting. A null name is stored
                // as empty, which marks the group as unnamed for findGroupKey and for the sort
                // below.
                String groupName = mapsByGroup.get(mapKey).get(0).getGroupName();
                groupOrder.add(new Pair<>(mapKey, groupName == null ? "" : groupName));
            }

            Collections.sort(groupOrder, new Comparator<Pair<String,String>>() {
                @Override
                public int compare(Pair<String, String> group1, Pair<String, String> group2) {
                    // NO_GROUP sorts first. Other groups compare by upper-cased name, so unnamed
                    // groups with an empty name come next.
                    if ("NO_GROUP".equals(group1.first)) {
                        return -1;
                    } else if ("NO_GROUP".equals(group2.first)) {
                        return 1;
                    } else {
                        return group1.second.toUpperCase().compareTo(group2.second.toUpperCase());
                    }
                }
            });
        }
    }

    /**
     * Lists one row per filtered group showing its building label; a tap on a row opens that
     * building's floors.
     */
    private class BuildingAdapter extends ArrayAdapter<String> {

        private BuildingAdapter(Context context) {
            super(context, R.layout.mr_map_levels_item);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * One row per group in getFilteredMaps, or 0 when no groups match.
         */
        @Override
        public int getCount() {
            return mapList != null && mapList.getFilteredMaps() != null && !mapList.getFilteredMaps().isEmpty() ? mapList.getFilteredMaps().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are inflated from the level item layout, whose root is a TextView, and are
            // reused through the ViewHolder tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.mr_map_levels_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Drawing any building row puts the control back into building mode, clearing the
            // selected building and hiding the back arrow.
            showFloors = false;
            selectedBuilding = null;
            backArrow.setVisibility(GONE);
            applySelectedStyle(viewHolder.label, false);
            searchEditText.setVisibility(shouldHideSearch() ? View.GONE : View.VISIBLE);

            viewHolder.label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFloors = true;
                    // The building is remembered by its displayed text, which findGroupKey
                    // resolves later, with the first match in groupOrder winning.
                    selectedBuilding = viewHolder.label.getText().toString();
                    searchEditText.setLayoutParams(searchLayoutParams(true));
                    listView.setAdapter(floorAdapter);
                    listView.setSelection(FilteredMapInfoList.findSelectedPosition(mapList, selectedLevelId, showFloors, selectedBuilding, getContext()));
                    // Emptying the field refilters immediately with no text, so the floor list
                    // starts unfiltered.
                    clearSearch();
                }
            });

            viewHolder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_search_picker_level_text));
            viewHolder.label.setBackground(null);
            viewHolder.label.setTypeface(FontUtil.getFont(getContext()));

            // Walks the filtered groups to the one at this position. The label is the
            // no-associated-building text, the unnamed-building label or the group name, which are
            // the same strings findGroupKey accepts.
            int count = 0;
            for(List<MapInfo> infoList: mapList.getFilteredMaps()) {
                if(count == position) {
                    if (infoList.get(0).getGroupKey() == null) {
                        viewHolder.label.setText(getResources().getString(R.string.mr_mappicker_no_associated_building));
                    } else if (Strings.isNullOrEmpty(infoList.get(0).getGroupName())){
                        viewHolder.label.setText(mapList.unnamedBuildingLabel(
                                infoList.get(0).getGroupKey().getId(), parent.getContext()));
                    } else {
                        viewHolder.label.setText(infoList.get(0).getGroupName());
                    }

                    // A building row is marked selected when it holds the selected level.
                    for(MapInfo info: infoList) {
                        if (info != null && info.getKey().getId().equals(selectedLevelId)) {
                            applySelectedStyle(viewHolder.label, true);
                            break;
                        }
                    }
                    break;
                }
                count++;
            }
            return viewHolder.label;
        }
    }

    /**
     * Lists floors under group headers: every group in single-building mode, or only the selected
     * building in floor mode. View type 0 marks a header row, which gets no tap handler.
     */
    class FloorAdapter extends ArrayAdapter<MapInfo> {

        private FloorAdapter(Context context) {
            super(context, R.layout.mr_map_levels_item);
        }

        /**
         * In floor mode the row maps into the selected building's list, where row 0 is its header;
         * otherwise it maps into the filtered groups, with one header per group. Header rows give
         * null.
         */
        @Override
        public MapInfo getItem(int position) {
            if (hasMultipleBuildings() && showFloors) {
                return mapList.getFloorInBuilding(mapList.findGroupKey(selectedBuilding, getContext()), position);
            } else {
                return FilteredMapInfoList.getMapAtPosition(mapList, position, true);
            }
        }

        @Override
        public int getCount() {
            if (mapList == null
                    ||mapList.getFilteredMaps() == null
                    ||mapList.getFilteredMaps().isEmpty()) {
                return 0;
            }
            // One header row per group plus the maps in it.
            int amount = mapList.getFilteredMaps().size();
            // In multi-building mode the count is the selected building's maps plus its header; if
            // the building cannot be resolved, it stays at one row per group. In single mode it is
            // headers plus maps, so groups of 2 and 1 maps give 2 headers + 3 maps = 5 rows.
            if (hasMultipleBuildings()) {
                String key = mapList.findGroupKey(selectedBuilding, getContext());
                if(!Strings.isNullOrEmpty(key)) {
                    amount = mapList.getMap().get(key).size() + 1;
                }
            } else {
                for (List<MapInfo> mapInfoList: mapList.getFilteredMaps()) {
                    amount += mapInfoList.size();
                }
            }
            return amount;
        }

        /**
         * In floor mode every row has its own type, so only row 0, the header, has type 0;
         * otherwise 0 is a header and 1 is a map row.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasMultipleBuildings() && showFloors) {
                return position;
            } else {
                return (FilteredMapInfoList.getMapAtPosition(mapList, position, true) == null) ? 0 : 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.mr_map_levels_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            applySelectedStyle(viewHolder.label, false);
            // The back arrow is shown only while a building's floors are listed.
            backArrow.setVisibility(showFloors ? View.VISIBLE : GONE);
            searchEditText.setVisibility(shouldHideSearch() ? ((showFloors) ? View.INVISIBLE : View.GONE) : View.VISIBLE);

            // Header rows get no tap handler, and map rows capture their position for
            // FloorOnClickListener.
            if (getItemViewType(position) == 0) {
                viewHolder.label.setOnClickListener(null);
            } else {
                viewHolder.label.setOnClickListener(new FloorOnClickListener(position));
            }

            if (getItemViewType(position) == 0) {
                viewHolder.label.setTextColor(accentColor);
                viewHolder.label.setTypeface(FontUtil.getBoldFont(getContext()));
                viewHolder.label.setBackground(null);
            } else {
                MapInfo info = getItem(position);
                viewHolder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_search_picker_level_text));
                viewHolder.label.setTypeface(FontUtil.getFont(getContext()));

                // The row of the selected level gets the check icon. Other rows get the theme's
                // selectable background for touch feedback.
                if (info != null && info.getKey().getId().equals(selectedLevelId)) {
                    applySelectedStyle(viewHolder.label, true);
                } else {
                    TypedValue value = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                    viewHolder.label.setBackgroundResource(value.resourceId);
                }
            }

            // In multi-building mode, row 0 shows the selected building's label upper-cased and
            // row n shows the nth map's name. The loop tests idx == position before incrementing,
            // so row 2 matches on the second map, once idx reaches 2.
            if (hasMultipleBuildings()) {
                int idx = 0;
                String key = mapList.findGroupKey(selectedBuilding, getContext());
                if(!Strings.isNullOrEmpty(key)) {
                    for (MapInfo info : mapList.getMap().get(key)) {
                        if ((idx == position) && !Strings.isNullOrEmpty(selectedBuilding)) {
                            viewHolder.label.setText(selectedBuilding.toUpperCase());
                            break;
                        } else if ((++idx == position)) {
                            viewHolder.label.setText(info.getName());
                            break;
                        }
                    }
                }
            } else {
                // Single mode walks the same header layout as getMapAtPosition: a header row takes
                // the upper-cased building label, and a map row takes the map's name.
                int count = 0;
                boolean found = false;
                for(List<MapInfo> infoList: mapList.getFilteredMaps()) {
                    if(count == position) {
                        if (infoList.get(0).getGroupKey() == null) {
                            viewHolder.label.setText(getResources().getString(R.string.mr_mappicker_no_associated_building).toUpperCase());
                        } else if (Strings.isNullOrEmpty(infoList.get(0).getGroupName())){
                            viewHolder.label.setText(mapList.unnamedBuildingLabel(
                                    infoList.get(0).getGroupKey().getId(), parent.getContext()).toUpperCase());
                        } else {
                            viewHolder.label.setText(infoList.get(0).getGroupName().toUpperCase());
                        }
                        break;
                    }
                    for(MapInfo info: infoList) {
                        count++;
                        if(count == position) {
                            viewHolder.label.setText(info.getName());
                            found = true;
                            break;
                        }
                    }
                    if(found) {
                        break;
                    }
                    count++;
                }
            }
            return viewHolder.label;
        }

        /**
         * Holds the row position at bind time and resolves the map only when tapped, so it reads
         * the list as it is at tap time.
         */
        class FloorOnClickListener implements View.OnClickListener {

            private int pos;

            public FloorOnClickListener(int pos) {
                this.pos = pos;
            }

            @Override
            public void onClick(View view) {
                MapInfo info = getItem(pos);
                if (info != null) {
                    // The selection is stored and the rows redrawn before the listener is told.
                    // The search is then cleared, which hides the keyboard and refilters with no
                    // text.
                    selectedLevelId = info.getKey().getId();
                    notifyDataSetChanged();
                    levelSelectedListener.levelSelected(info.getKey());
                    clearSearch();
                }
            }
        }
    }

    /**
     * Selected rows get the check drawable, tinted with the accent colour, at the end edge 8 dp
     * from the text. Unselected rows lose any compound drawable, which also clears the icon from
     * recycled rows.
     */
    void applySelectedStyle(TextView label, boolean selected) {
        if (selected) {
            Drawable d = getContext().getDrawable(R.drawable.mr_ic_selected_floor);
            if(d != null) {
                if (Build.VERSION.SDK_INT >= 29) {
                    BlendModeColorFilter blendModeColorFilter = new BlendModeColorFilter(accentColor, BlendMode.SRC_IN);
                    d.setColorFilter(blendModeColorFilter);
                } else {
                    d.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                }
            }

            label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d, null);
            label.setCompoundDrawablePadding(Dev.get().dpToPix(8));
        } else {
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip the lookup.
     */
    static class ViewHolder {
        TextView label;
    }
}

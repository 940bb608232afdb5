/*
 * Checks LevelPickerControlSearch, a level picker that lists maps grouped by building and filters
 * them by typed text after a delay. Views are found by fixed ids: 100 is the levels button, 101
 * the search field, 102 the list, 104 a control shown while text is typed that resets the filter,
 * and 105 a control that goes from a building's floors back to the building list. The threshold
 * passed to the constructor decides whether buildings are picked first or all floors are shown
 * under building headers. Picking a floor reports its key to the listener, clears the search and
 * marks the chosen row with an end drawable.
 */
package com.valrorio.meridian.maps.levelpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelPickerControlSearchTest {

    private final List<EditorKey> picked = new ArrayList<>();

    @Before
    public void configure() {
        Meridian.configure(RuntimeEnvironment.getApplication(), "token");
    }

    @After
    public void restore() {
        // Configuring again restores shared settings such as floor order, so one test's changes do
        // not leak into the next.
        Meridian.configure(RuntimeEnvironment.getApplication(), "token");
    }

    private static MapInfo map(String id, String name, int level, String buildingId, String buildingName) {
        // A null building id yields a map with no building key, which the picker lists as having
        // no associated building.
        return new MapInfo(EditorKey.forMap(id, "app"), name, level,
                buildingId == null ? null : EditorKey.forApp(buildingId), buildingName);
    }

    private static List<MapInfo> campus() {
        // Listed out of order, so every ordering the tests see comes from the picker's own
        // sorting.
        return Arrays.asList(
                map("s1", "South 1", 1, "b2", "South"),
                map("n1", "North 1", 1, "b1", "North"),
                map("n0", "North Lobby", 0, "b1", "North"),
                map("annex", "Annex", 0, null, null),
                map("n2", "North 2", 2, "b1", "North"),
                map("s2", "South 2", 2, "b2", "South"));
    }

    private LevelPickerControlSearch picker(List<MapInfo> maps, int threshold) {
        LevelPickerControlSearch picker = new LevelPickerControlSearch(RuntimeEnvironment.getApplication(), maps, threshold);
        picker.setLevelSelectedListener(picked::add);
        return picker;
    }

    private static TextView row(LevelPickerControlSearch picker, int position) {
        ListView list = picker.findViewById(102);
        // Builds the row view straight from the adapter, so rows can be read and clicked without
        // laying out the list.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(LevelPickerControlSearch picker) {
        ListView list = picker.findViewById(102);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(row(picker, i).getText().toString());
        }
        return texts;
    }

    private static boolean marked(TextView row) {
        // Index 2 of the relative compound drawables is the end drawable, which marks the selected
        // row.
        return row.getCompoundDrawablesRelative()[2] != null;
    }

    private static void type(LevelPickerControlSearch picker, String text) {
        ((EditText) picker.findViewById(101)).setText(text);
    }

    private static void afterDebounce() {
        // One second is enough for the debounced filter to run. Before this the list still shows
        // the unfiltered rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void picksBuildingThenFloorWithSearch() {
        LevelPickerControlSearch picker = picker(campus(), 1);
        View levelsButton = picker.findViewById(100);
        assertEquals(View.VISIBLE, levelsButton.getVisibility());
        assertEquals(View.GONE, picker.findViewById(102).getVisibility());

        ((View) levelsButton.getParent()).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(102).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(101).getVisibility());
        // With threshold 1, the campus's buildings come as a list to pick first, with "No
        // associated building" ahead of the named buildings in name order.
        assertEquals(Arrays.asList("No associated building", "North", "South"), rows(picker));

        type(picker, "sou");
        assertEquals(View.VISIBLE, picker.findViewById(104).getVisibility());
        // Typing shows the reset control at once, but the filter waits for the debounce, so all
        // three rows are still listed.
        assertEquals(3, rows(picker).size());
        afterDebounce();
        assertEquals(Arrays.asList("South"), rows(picker));
        picker.findViewById(104).performClick();
        assertEquals(View.GONE, picker.findViewById(104).getVisibility());
        assertEquals(3, rows(picker).size());

        row(picker, 1).performClick();
        // North's floors follow a header in capitals, highest level first by default: 2, 1, then
        // the lobby at 0.
        assertEquals(Arrays.asList("NORTH", "North 2", "North 1", "North Lobby"), rows(picker));
        assertEquals(View.VISIBLE, picker.findViewById(105).getVisibility());
        type(picker, "lob");
        afterDebounce();
        assertEquals(Arrays.asList("NORTH", "North Lobby"), rows(picker));
        row(picker, 1).performClick();
        assertEquals(Arrays.asList(EditorKey.forMap("n0", "app")), picked);
        assertEquals("", ((EditText) picker.findViewById(101)).getText().toString());
        // Picking a floor clears the search and shows all of the building's rows again: the header
        // and three floors.
        assertEquals(4, rows(picker).size());
        TextView lobby = row(picker, 3);
        assertEquals("North Lobby", lobby.getText().toString());
        assertTrue(marked(lobby));
        assertFalse(marked(row(picker, 1)));

        picker.findViewById(105).performClick();
        assertEquals(3, rows(picker).size());
        // Back at the building list, North is marked because it holds the selected floor.
        // Selecting a South map moves the mark to South.
        assertTrue(marked(row(picker, 1)));
        picker.setSelectedLevel(EditorKey.forMap("s2", "app"));
        assertFalse(marked(row(picker, 1)));
        assertTrue(marked(row(picker, 2)));

        ((View) levelsButton.getParent()).performClick();
        assertEquals(View.VISIBLE, levelsButton.getVisibility());
        assertEquals(View.GONE, picker.findViewById(102).getVisibility());
    }

    @Test
    public void fewBuildingsListFloorsUnderHeadersLowestFirstWhenAsked() {
        Meridian.getShared().setMapPickerHighestFloorOnTop(false);
        LevelPickerControlSearch picker = picker(campus(), 3);
        picker.setExpanded(true);
        // With threshold 3 every floor is listed under a capitalised header, and with
        // highest-on-top turned off each building runs from its lowest level up.
        assertEquals(Arrays.asList("NO ASSOCIATED BUILDING", "Annex", "NORTH", "North Lobby", "North 1", "North 2",
                "SOUTH", "South 1", "South 2"), rows(picker));

        type(picker, "2");
        afterDebounce();
        // Filtering by "2" keeps only matching floors and the headers of the buildings that still
        // have a match.
        assertEquals(Arrays.asList("NORTH", "North 2", "SOUTH", "South 2"), rows(picker));
        row(picker, 3).performClick();
        assertEquals(Arrays.asList(EditorKey.forMap("s2", "app")), picked);
        // After the pick the full list returns, and South 2, the last of nine rows, is the one
        // marked.
        assertTrue(marked(row(picker, 8)));
    }

    @Test
    public void buildingWithoutNameIsListedAndSearchable() {
        List<MapInfo> maps = new ArrayList<>(campus());
        maps.add(map("x1", "Depot floor", 0, "b3", null));
        LevelPickerControlSearch picker = picker(maps, 1);
        picker.setExpanded(true);
        // A building with no name is shown as "Unnamed building" with its id, sorted after "No
        // associated building" and before the named buildings.
        assertEquals(Arrays.asList("No associated building", "Unnamed building (b3)", "North", "South"), rows(picker));

        type(picker, "sou");
        afterDebounce();
        assertEquals(Arrays.asList("South"), rows(picker));
        // The id in the fallback label is searchable, so typing "b3" leaves that building as row
        // 0.
        type(picker, "b3");
        afterDebounce();
        row(picker, 0).performClick();
        assertEquals(Arrays.asList("UNNAMED BUILDING (B3)", "Depot floor"), rows(picker));
    }

    @Test
    public void settingMapsAgainReplacesTheGroups() {
        LevelPickerControlSearch.FilteredMapInfoList list = new LevelPickerControlSearch.FilteredMapInfoList();
        list.setMaps(campus());
        list.setMaps(campus().subList(0, 2));
        // The second call replaces the earlier groups instead of adding to them, leaving only the
        // two maps given.
        assertEquals(2, list.getMaps().size());
    }
}

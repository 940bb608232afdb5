package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * A thread safe registry of active LocationDisplayRules. Supports runtime modification.
 */
final class DisplayRuleRegistry {

    static final String TAG = "w";

    // The icon of the default display rule.
    static final int defaultMarkerIcon = R.drawable.misdk_default_marker;

    // Separate sets of display rules; on consolidation the secondary rules override the primary ones.
    RuleSet primaryRules;
    RuleSet secondaryRules;

    /**
     * Filled lazily by addRule(); rebuildRules() merges its rules last, so they override the
     * primary and secondary ones.
     */
    RuleSet pendingRules;

    // Consolidated rules which take into account the different rule sets.
    List<LocationDisplayRule> rules;

    HashMap<String, LocationDisplayRule> rulesByName;

    // The smallest min-zoom level across all DisplayRules.
    float minZoomLevel;

    LocationDisplayRule defaultRule;    // The default rule, which is always present as a catch-all.
    LocationDisplayRule overrideRule;

    /**
     * Static, so all registry instances share one lock.
     */
    private static final ReentrantReadWriteLock rulesLock = new ReentrantReadWriteLock();

    DisplayRuleRegistry() {

        // Rules from the primary rule set. Rules from the secondary rule set will generally override.
        this.primaryRules           = new RuleSet();
        this.secondaryRules         = null;
        this.pendingRules           = null;

        this.rules                  = new ArrayList<>();
        this.rulesByName            = new HashMap<>();
        // Starting value that stays in place until a rule with a positive zoomLevelOn below 21
        // exists.
        this.minZoomLevel           = 13f;

        this.defaultRule            = new LocationDisplayRule.Builder("sdk_default_displayrule")    // Default fallback display rule.
                                        .setVectorDrawableIcon(defaultMarkerIcon, 20, 20)
                                        .setVisible(true)
                                        .setZoomLevelOn(18f)
                                        .build();

        this.overrideRule           = null;
    }

    /**
     * Lazy instantiation of pending rule set used for new or updated rules.
     */
    private RuleSet getPendingRules() {
        if( pendingRules == null ) {
            pendingRules = new RuleSet();
        }
        return pendingRules;
    }

    /**
     * Lazy instantiation of secondary rule sets used to extend or override the primary rule set.
     */
    final RuleSet getSecondaryRules() {
        if( secondaryRules == null ) {
            secondaryRules = new RuleSet();
        }
        return secondaryRules;
    }

    /**
     * Check if any changes have been made to the rule sets.
     */
    private boolean hasPendingChanges() {
        // Makes sure secondaryRules is non-null before it is read here and in rebuildRules().
        getSecondaryRules();
        return primaryRules.changed || secondaryRules.changed || (pendingRules != null && pendingRules.changed);
    }

    /**
     * Rebuild the consolidated rule list and map.
     */
    private void rebuildRules() {
        rules.clear();
        rulesByName.clear();
        // Update the consolidated list of rules
        rulesByName.putAll(primaryRules.rulesByName);
        // Added after the primary rules so that a secondary rule with the same name replaces the
        // primary one.
        rulesByName.putAll(secondaryRules.rulesByName);
        if( pendingRules != null ) {
            rulesByName.putAll(pendingRules.rulesByName);
            pendingRules.changed = false;
        }
        // The list reuses the map's iteration order, not insertion order.
        rules.addAll(rulesByName.values());
        // Reset flags
        primaryRules.changed = false;
        secondaryRules.changed = false;
    }

    /**
     * Recalculate minimum zoom level from consolidated rule list.
     */
    private void updateMinZoomLevel() {

        // Rules with zoom 0 or less, or 21 and above, are ignored; if none qualify the previous
        // minimum is kept.
        float minZoom = 21.0f;
        boolean updated = false;
        for( LocationDisplayRule r : rules ) {
            float zoomLevelOn = r.getZoomLevelOn();
            if( zoomLevelOn < minZoom && zoomLevelOn > 0) {
                minZoom = zoomLevelOn;
                updated = true;
            }
        }

        if( updated ) {
            this.minZoomLevel = minZoom;
        }
    }

    /**
     * With lock false the caller holds the write lock, as getRules() does.
     */
    final void commitRules(boolean lock) {
        if( hasPendingChanges() ) {

            if( lock ) {
                try {

                    rulesLock.writeLock().lock();
                    rebuildRules();
                    updateMinZoomLevel();
                }
                finally {
                    rulesLock.writeLock().unlock();
                }
            }
            else {
                rebuildRules();
                updateMinZoomLevel();
            }
        }
    }

    final LocationDisplayRule getRuleByName(String name) {

        if ( name != null ) {
            try {
                rulesLock.readLock().lock();
                return this.rulesByName.get(name.toLowerCase(Locale.ROOT));
            }
            finally {
                rulesLock.readLock().unlock();
            }
        }
        else {
            return null;
        }
    }

    final boolean addRule(LocationDisplayRule rule) {
        if( rule == null ) {
            return false;
        }

        boolean added;
        try {
            // The rule sets change under the write lock too, as a rebuild reads them.
            rulesLock.writeLock().lock();
            added = this.getPendingRules().addRule(rule);
            if( added ) {
                commitRules(true);
            }
        }
        finally {
            rulesLock.writeLock().unlock();
        }

        return added;
    }

    final boolean addRules(List<LocationDisplayRule> rules, boolean isSecondaryRuleSet) {

        if (rules == null || rules.isEmpty()) {
            return false;
        }

        boolean added;
        try {
            rulesLock.writeLock().lock();
            RuleSet rs = isSecondaryRuleSet ? this.getSecondaryRules() : this.primaryRules;
            added = rs.addRules(rules);

            if (added) {
                commitRules(true);
            }
        }
        finally {
            rulesLock.writeLock().unlock();
        }

        return added;
    }

    final LocationDisplayRule getPendingRule(String name) {
        if (name != null) {
            return this.getPendingRules().getRule(name);
        }

        return null;
    }

    final List<LocationDisplayRule> getRules() {

        List<LocationDisplayRule> result;

        try {
            rulesLock.writeLock().lock();
            commitRules(false);
            // Returns a copy, so later commits do not change what callers hold or iterate.
            result = new ArrayList<>(this.rules);
        }
        finally {
            rulesLock.writeLock().unlock();
        }

        return result;
    }
}

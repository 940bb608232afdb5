/*
 * Holds display rules keyed by lower-cased name, gives each rule that has no icon index a fresh
 * id, and sets a changed flag that the registry reads and clears.
 */
package com.quadarix.mapssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A set of LocationDisplayRules, keyed by lower-case rule name.
 */
final class RuleSet {

    static final String TAG = "x";

    HashMap<String, LocationDisplayRule> rulesByName;

    // Flag indicating that the rules in this set have been added or modified.
    boolean changed;

    private static int nextId = 0;

    /**
     * Returns a consecutive positive number used as internal id.
     */
    static int nextRuleId() {
        // Wraps to 0 before incrementing, so ids stay between 1 and Integer.MAX_VALUE and never go
        // negative.
        if( nextId == Integer.MAX_VALUE) {
            nextId = 0;
        }
        return ++nextId;
    }

    RuleSet() {
        this.rulesByName = new HashMap<>();
        this.changed = false;
    }

    final LocationDisplayRule getRule(String name) {

        if( name == null ) {
            return null;
        }
        else {
            // Lower-casing with Locale.ROOT makes lookups ignore case and the device locale.
            return this.rulesByName.get(name.toLowerCase(Locale.ROOT));
        }
    }

    final boolean addRule(LocationDisplayRule rule) {
        if( rule == null ) {
            return false;
        }

        String id = rule.getName();
        // A rule with a null name is rejected, and a rule with a name already present replaces the
        // earlier one.
        if( id != null ) {
            if (!rule.hasIconIndex()) {
                rule.iconIndex = nextRuleId();
            }
            this.rulesByName.put (id.toLowerCase(Locale.ROOT), rule);
            changed = true;
            return true;
        }

        return false;
    }

    final boolean addRules(List<LocationDisplayRule> rules) {

        if( rules == null ) {
            return false;
        }

        boolean added = false;
        if( !rules.isEmpty() ) {
            for (LocationDisplayRule r : rules) {
                if (addRule(r)) {
                    added = true;
                }
            }
            if (added) {
                changed = true;
            }
        }

        return added;
    }

    /**
     * Also resets changed, so clearing alone does not trigger a rebuild.
     */
    public final void clear() {
        this.rulesByName.clear();
        this.changed = false;
    }
}

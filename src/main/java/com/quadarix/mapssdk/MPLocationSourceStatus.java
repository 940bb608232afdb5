package com.quadarix.mapssdk;

/**
MPLocationSourceStatus defines the possible values of the current status of the QuadaRix Location Source.
 */
public enum MPLocationSourceStatus {

    /**
    Location Source has yet to be initialized.
     */
    NOT_INITIALIZED(MILocationSourceStatus.NOT_INITIALIZED.ordinal(), "NOT_INITIALIZED"),
    /**
    Location Source is in the process of getting initialized.
     */
    INITIALISING(MILocationSourceStatus.INITIALISING.ordinal(), "INITIALISING"),
    /**
    Location Source is available.
     */
    AVAILABLE(MILocationSourceStatus.AVAILABLE.ordinal(), "AVAILABLE"),
    /**
    Location Source is unavailable.
     */
    UNAVAILABLE(MILocationSourceStatus.UNAVAILABLE.ordinal(), "UNAVAILABLE");

    private String label;
    private int code;

    MPLocationSourceStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the fixed label rather than the name, which here match the constant names.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}

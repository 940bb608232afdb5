package com.quadarix.mapssdk;

/**
 * The kinds of way, in the order of the {@link Highway} codes.
 */
enum MIHighwayType
{
    /**
     * Order matters: each constant's ordinal matches its Highway code, so new kinds go only at the
     * end.
     */
    UNCLASSIFIED,
    FOOTWAY,
    RESIDENTIAL,
    SERVICE,
    RAMP,
    STEPS,
    ESCALATOR,
    TRAVELATOR,
    ELEVATOR,
    WHEELCHAIRRAMP,
    WHEELCHAIRLIFT,
}

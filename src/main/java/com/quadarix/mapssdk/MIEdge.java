/*
 * Holds one link between two nodes, u and v, together with a highway type, an integer distance, a
 * context string and an integer wait time, all readable through getters and a debug string.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
class MIEdge
{
    /**
     * Nothing in this class orders u before v; both ends are stored exactly as passed to the
     * constructor.
     */
    MINode u;
    MINode v;
    MIHighwayType highwayType;
    int distance;
    String context;
    int waittime;

    public MIEdge(MINode u, MINode v, MIHighwayType hwType, int dist, String transportationMode, int waittime)
    {
        this.u = u;
        this.v = v;
        this.highwayType = hwType;
        this.distance = dist;
        // The transportationMode argument is kept in the context field, so getContext returns that
        // value.
        this.context = transportationMode;
        this.waittime = waittime;
    }

    public String getContext()
    {
        return context;
    }

    public int getDistance()
    {
        return distance;
    }

    public MIHighwayType getHighwayType()
    {
        return highwayType;
    }

    public MINode getU()
    {
        return u;
    }

    public MINode getV()
    {
        return v;
    }

    public int getWaittime()
    {
        return waittime;
    }

    @Override
    public String toString()
    {
        return "MIEdge{u=" + u +
                ",v=" + v +
                ",highwayType=" + highwayType +
                ",distance=" + distance +
                ",context=" + context +
                ",waittime=" + waittime +
                "}";
    }
}

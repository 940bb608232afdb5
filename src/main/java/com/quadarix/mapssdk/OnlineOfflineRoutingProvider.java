package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implementation of the on- and offline routing provider.
 */
final class OnlineOfflineRoutingProvider implements RoutingProviderInternal {

	public static boolean verboseLogging = false;
    public static boolean debugVisuals = false;

    static final String     logTag              = "an";
    static        GoogleMap map                 = null;

    private boolean         arriveBy;
    private int             dateTime;
    private String          serverKey;
    private String          travelMode      = "WALKING";

    private List<String>    routeRestrictions;
    private List<UserRole>  userRoles;
    private GraphCollection graph;
    OfflineGraph offlineGraph;
    private OnRouteResultListener routeResultListener;
    private OnDirectionContainsResultListener containsResultListener;
    private OnDirectionMatrixResultListener directionMatrixResultListener;
    private List<Marker> debugMarkers;
    private OnlineRoutingProvider onlineProvider;

    private static int counter = 0;

	
	OnlineOfflineRoutingProvider( String serverKey, String appKey ) {				
		
		// A key still equal to the placeholder text counts as no key, so the stored server key is
		// null in that case.
		this.serverKey = (serverKey != null && serverKey.equalsIgnoreCase( "InsertYourServerKeyHere" ) ? null : serverKey );
		this.routeRestrictions = new ArrayList<>();
		this.onlineProvider = new OnlineRoutingProvider(serverKey, appKey);
		this.offlineGraph   = new OfflineGraphImpl();
    }


    /**
     * Creates a bitmap with geometry marking a specific coordinate on a map view complete with a text label describing the specific point.
     *
     * @param labelText The text to add on the label.
     * @param labelTextSize The size of the text to add on the label.
     *
     * @return The returned bitmap with markers and label or null if {@link #debugVisuals} is not enabled.
     */
    private static Bitmap createLabelBitmap( String labelText, int labelTextSize ) {
        Bitmap result = null;

        // Nothing is drawn unless debugVisuals is set, and callers then receive null.
        if ( debugVisuals ) {
            Bitmap pinRed = MarkerIconFactory.createIconBitmap( R.drawable.misdk_debug_pin, Color.RED, 50, 50, true );

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize( labelTextSize );
            textPaint.setColor( Color.CYAN );
            // Width is the measured text plus 50 px for the pin drawn at the left and 25 px for
            // the rounded cap at the right.
            int labelBoxWidth = (int)textPaint.measureText( labelText ) + 50 + 25;//label width based on the text
            int labelBoxHeight = 50;

            Paint labelBoxPaint = new Paint();
            labelBoxPaint.setColor( Color.TRANSPARENT );

            result = Bitmap.createBitmap( labelBoxWidth, labelBoxHeight, Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas( result );

            canvas.drawRect( 25, 0, labelBoxWidth - 25, labelBoxHeight, labelBoxPaint );// Draw main rect
            canvas.drawCircle( labelBoxWidth - 25, 25, 25, labelBoxPaint ); //rightmost circle
            canvas.drawBitmap( pinRed, 0, 0, new Paint() );// Draw the pin on the left

            // '+' binds tighter than '>>', so the baseline is (round(textSize - descent) + 50) /
            // 2. For example, text size 30 and descent 8 give (22 + 50) >> 1 = 36.
            canvas.drawText( labelText, 62, Math.round( labelTextSize - textPaint.descent() ) + labelBoxHeight >> 1, textPaint );
        }

        return result;
    }


    /**
     * Find the location in the {@link LocationRegistry} that contains the provided {@link Point}.
     *
     * @param pt The coordinate to use when determining which {@link MPLocation} in the {@link LocationRegistry} contains it.
     * @param zIndex The height index to match the search with.
     *
     * @return The {@link MPLocation} that contains 'pt' or null if no such location was found.
     */
    private static MPLocation findContainingLocation( Point pt, final int zIndex ) {
        MPLocation result = null;
        final double ptLat = pt.getLat();
        final double ptLng = pt.getLng();

        // The search box reaches 0.00001 degrees to each side of the point, so it spans 0.00002
        // degrees on each axis. It only narrows the candidates; the polygon test below decides
        // containment.
        final double dist_deg = 0.00001d;
        final double south  = ptLat - dist_deg;
        final double north  = ptLat + dist_deg;
        final double west   = ptLng - dist_deg;
        final double east   = ptLng + dist_deg;

        MapExtend searchExt = new MapExtend( south, west, north, east );
        MPFilter filter =
                new MPFilter.Builder()
                        .setMapExtend( searchExt )
                        .setFloorIndex( zIndex )
                        .setIgnoreLocationSearchableStatus( true )
                        .setTake( Integer.MAX_VALUE )
                        .build();

        List<MPLocation> locations = LocationRegistry.getInstance().getLocations( filter );

        if ( !locations.isEmpty() ) {

            List<MPLocation> containingLocs = new ArrayList<>( locations.size() );

            for ( MPLocation loc : locations ) {
                // Buildings and venues enclose almost every point. Leaving them out lets a room or
                // other inner location win.
                if ( !loc.isLocationOfTypeBuilding() && !loc.isLocationOfTypeVenue() ) {
                    containingLocs.add( loc );
                }
            }

            if ( !containingLocs.isEmpty() ) {

                final int numLocs = containingLocs.size();

                // In case of nested polygons, we ultimately want to find the one that the point
                // lies within, but this should be the smallest one:
                // Let's order the list by area in ascending order and test each geometry for containment:
                if ( numLocs > 1 ) {
                    // Collections.sort is stable, so entries of equal area keep their registry
                    // order.
                    Collections.sort( containingLocs,
                            ( loc1, loc2 ) -> Float.compare( loc1.getGeometryArea(), loc2.getGeometryArea() ) );
                }

                LatLng latLng = pt.getLatLng();

                // The list is in ascending area, so the first geometry that contains the point is
                // the smallest enclosing one.
                for ( int i = 0; i < numLocs; ++i ) {
                    MPLocation loc = containingLocs.get( i );
                    Geometry geometry = loc.getGeometry();
                    if ( geometry.isInside( latLng ) ) {
                        result = loc;
                        break;
                    }
                }
            }
        }
        return result;
    }
	

	/**
     * Tries to split a given edge by projecting a {@link Point} onto it and creating edges from the result.
     * <code>Node<sub>1</sub> --------- proj_pt ------ Node<sub>2</sub></code>
     *
	 * @param pt The {@link Point} to split 'edge' with. pt is projected onto edge.
     * @param edge The edge to split in two by projecting pt onto it.
	 * @param projectFromStart If false, the direction of every resulting edge is reversed.
	 *
	 * @return The edge from 'pt' to proj_pt, followed by the edges from proj_pt to the source node and to the
	 * 		    destination node of 'edge'.
     */
	private List<EdgeData> splitEdgeAtPoint( Point pt, EdgeData edge, boolean projectFromStart ) {
        List<EdgeData> edgeList = new ArrayList<>( 6 );

        // The coordinate on 'edge' closest to 'pt'
        LatLng projected_latLng = this.offlineGraph.findPointEdgeProjection( pt, edge );

        RouteCoordinate projectedPt = new RouteCoordinate();
        projectedPt.setLat( projected_latLng.latitude );
        projectedPt.setLng( projected_latLng.longitude );
        // The new coordinates take their z index from the edge's source node and their floor name
        // from its destination node. Both ends of the edge are assumed to be on the same floor.
        projectedPt.setZIndex( edge.getSourceNode().coordinate.getZIndex() );
        projectedPt.setFloorName( edge.getDestinationNode().coordinate.getFloorName() );

        RouteCoordinate newSrcCoordinate = new RouteCoordinate();
        newSrcCoordinate.setLat( pt.getLat() );
        newSrcCoordinate.setLng( pt.getLng() );
        newSrcCoordinate.setZIndex( edge.getSourceNode().coordinate.getZIndex() );
        newSrcCoordinate.setFloorName( edge.getDestinationNode().coordinate.getFloorName() );

        float distanceFromNode1ToProjectedPt = (float)SphericalUtil.distanceTo( projected_latLng, edge.getSourceNode().coordinate.getLatLng() );

        NodeData projectedPtNode = new NodeData();
        projectedPtNode.coordinate = projectedPt;
        // The new nodes get -1 as their id, which marks them as not yet part of the graph.
        projectedPtNode.nodeId = -1;
        projectedPtNode.allowPathOptimization = true;

        NodeData newSrcNode = new NodeData();
        newSrcNode.coordinate = newSrcCoordinate;
        newSrcNode.nodeId = -1;

        EdgeData projection_edge = new EdgeData( edge );
        projection_edge.nodes[ 0 ] = newSrcNode;
        projection_edge.nodes[ 1 ] = projectedPtNode;
        projection_edge.distance = (float)SphericalUtil.distanceTo( projected_latLng, pt.getLatLng() );

        EdgeData node1_edge = new EdgeData( edge );
        node1_edge.nodes[ 0 ] = projectedPtNode;
        node1_edge.nodes[ 1 ] = edge.getSourceNode();
        node1_edge.distance = distanceFromNode1ToProjectedPt;

        EdgeData node2_edge = new EdgeData( edge );
        node2_edge.nodes[ 0 ] = projectedPtNode;
        node2_edge.nodes[ 1 ] = edge.getDestinationNode();
        // The part from the projection to the destination node is the remaining length of the
        // edge. For example, on a 10 m edge with the projection 4 m from the source, this edge
        // gets 6 m.
        node2_edge.distance = edge.distance - distanceFromNode1ToProjectedPt;

        // Route ends are split with this flag false. After the swap, the projection edge runs from
        // the projected point to the goal, and the other two edges lead into the projected point,
        // so the path can end there.
        if( !projectFromStart ) {
            NodeData n = projection_edge.nodes[ 0 ];
            projection_edge.nodes[ 0 ] = projection_edge.nodes[ 1 ];
            projection_edge.nodes[ 1 ] = n;

            n = node1_edge.nodes[ 0 ];
            node1_edge.nodes[ 0 ] = node1_edge.nodes[ 1 ];
            node1_edge.nodes[ 1 ] = n;

            n = node2_edge.nodes[ 0 ];
            node2_edge.nodes[ 0 ] = node2_edge.nodes[ 1 ];
            node2_edge.nodes[ 1 ] = n;
        }

        edgeList.add( projection_edge );    // edgeList[0] always points to the projected point
        edgeList.add( node1_edge );         // edgeList[1] always points to the source node of original edge
        edgeList.add( node2_edge );         // edgeList[2] always points to the destination node of original edge

        return edgeList;
    }

	
	/**
	 * Helper method to build a set of Maps Indoors route legs from route steps.
	 * 
	 * @param steps The steps to structure into legs.
	 * 
	 * @return A list of legs with road names etc. specified.
	 */
	static private List<RouteLeg> groupStepsIntoLegs( List<RouteStep> steps ) {
		final Pattern labelPattern = LabelPatterns.HIGHWAY_PATTERN;
		List<RouteLeg> result = new ArrayList<RouteLeg>();		
			
		RouteLeg leg = new RouteLeg();
		List<RouteStep> currentSteps = leg.getSteps();
		
		for(int i = 0, stepCount = steps.size(), next = 1; i < stepCount; i++, next++)
		{	
			// For the final step, in the case where it is an uturn and 
			// the uturn detection to determine if uturns should be
			// included or not relies on the highway to be different
			// between steps to determine a uturn we set it to something different.
			final RouteStep step = steps.get( i );
			final RouteStep next_step;
			if( next >= stepCount ) {
				next_step = new RouteStep();
				next_step.setHighway("");//dummy to be different
			}
			else {
				next_step = steps.get( next );
			}
			
			RouteStep current_step = ( currentSteps.size() > 0) ? currentSteps.get( currentSteps.size()-1 ) : step;
			String maneuver = step.getManeuver();
			// A new leg starts when the abutters change, or when a step changes floor and its
			// highway differs from the previous step's.
			if (( currentSteps.size() != 0 && !step.getAbutters().equalsIgnoreCase( current_step.getAbutters() )) ||
				( step.getStartPoint().getZIndex() != step.getEndPoint().getZIndex() && !step.getHighway().equals( current_step.getHighway() )))
			{
				// Starting a new leg
				result.add( leg );
				leg = new RouteLeg();
				currentSteps = leg.getSteps();				
				currentSteps.add( step );			
			}
            else {
				// An uturn that doesn't have a "discovery" road surrounding it should not be included in the leg.
				if ( maneuver != null && maneuver.contains( "uturn" ) 
						&& !labelPattern.matcher( step.getHighway() ).matches()
						&& labelPattern.matcher( next_step.getHighway() ).matches()
						&& labelPattern.matcher( current_step.getHighway() ).matches() ) {					
					// A skipped uturn is dropped entirely and goes into no leg.
					continue;
				}
				
				// Continueing with current leg
				leg.getSteps().add(step);
			}
		}
		
		//add last leg
		result.add( leg );

		// Now accumulate route duration and distance info based on the steps elements 
		// for our legs list. We compute them for each leg.
		for( RouteLeg routeLeg : result ) {
	
			List<RouteStep> legsList = routeLeg.getSteps();
					 
            double totalDistance = 0;
            double totalTime = 0;

            for ( final RouteStep step : legsList ) {
                totalDistance += step.getDistance();
                totalTime += step.getDuration();
            }

            // Distance is rounded and never below 1. A leg of 0.3 m is reported as 1.
            totalDistance = Math.max( 1, Math.round( totalDistance ) );
            final float totalDistance_f = (float)totalDistance;

            // Step durations are in seconds, and so is the leg's, in whole seconds.
            totalTime = Math.round( totalTime );
            final float totalTime_f = (float)totalTime;

			routeLeg.setDistance( new RouteProperty( totalDistance_f, "", null ) );				
			routeLeg.setDuration( new RouteProperty( totalTime_f, "", null ) );
		}
		
		return result;
	}
	
	
	/**
	 * The main navigation directions algorithm. It finds the maneuvers to take when routing between points.
	 * 
	 * @param routeNodes A list of NodeData objects containing coordinates that represent the route.
	 * @param routeEdges A list of RouteEdge object representing the edges that directly corresponds to the coordinates in routeNodes.
	 *                   Note that the size of routeEdges is always 1 less than the size of routeNodes.
	 * 
	 * @return A list of RouteStep objects that represents the navigation steps that together define the route.
	 */
	private List<RouteStep> buildRouteSteps( List<NodeData> routeNodes, List<EdgeData> routeEdges ) {
		
        if ( debugVisuals && debugMarkers != null ) {
            //remove previous visuals
            for ( Marker mk : debugMarkers ) {
                mk.remove();
            }
            debugMarkers.clear();
        }

		List<RouteStep> routeSteps = new ArrayList<>();

		// Without edges, they are derived from the nodes. If that fails, null is returned instead
		// of steps.
		if ( routeEdges == null ) {
            // Only nodes given -> find edges
            routeEdges = this.offlineGraph.convertPathNodesToEdges( routeNodes );
            if ( routeEdges == null ) {
                return null;
            }
        }


		List<String> highways = new ArrayList<>();
		List<String> abutters = new ArrayList<>();

		for ( int i = 0, routeEdges_z = routeEdges.size(); i < routeEdges_z; ++i ) {        
			EdgeData e = routeEdges.get( i );					
			highways.add( e.highway );
			abutters.add( e.context );
		}		
		
		RouteStep step = new RouteStep();
		step.setManeuver( "straight" );
		
		float accumulatedStepDistance = 0.0f;
		
		int routeNodes_size = routeNodes.size();
	    // Turn angles need three consecutive nodes. With two nodes the whole route is a single
	    // straight step.
	    if ( routeNodes_size > 2 ) {		
	    	// We have more than 2 nodes. We can now find the turn angle for every 3 consecutive
	    	// route coordinates. We'll loop through the route from the beginning and investigate
	    	// every straight edge for 2 turn angles.
	    	int size = routeNodes_size - 2;
	    	for (int i = 0, next = 1, nextnext = 2; i < size; i++, next++, nextnext++) {
	    		// The currently traversed 3 coordinates are for example:
	    		// i = 1, next = 2, nextnext = 3:   #1 ---- #2 ---- #3
	    		
	    		final RouteCoordinate currentCoordinate   = routeNodes.get( i ).coordinate;
	    		final RouteCoordinate nextCoordinate      = routeNodes.get( next ).coordinate;
	    		final RouteCoordinate nextnextCoordinate  = routeNodes.get( nextnext ).coordinate;
	    		
				double bearing1 = currentCoordinate.bearing( nextCoordinate );
				double bearing2 = nextCoordinate.bearing( nextnextCoordinate );
				
	            // Bearing differences below 0 are shifted into 0..360 before Maneuver classifies
	            // them. For example, a change from 350 to 10 gives -340, which becomes 20.
	            double beta = bearing2 - bearing1;
	            if ( beta > 360 ) {
	            	beta = beta - 360;
	            }
	            else {
	            	if (beta < 0) {
	            	    beta = beta + 360.0;
	                }
	            }
	            
	            String maneuver = Maneuver.getManeuver( (float)beta );
	        
				boolean changedRoad = !highways.get( i ).equalsIgnoreCase( highways.get( next ) );
				boolean changedContext = !abutters.get( i ).equalsIgnoreCase( abutters.get( next ) );
				
				step.addGeometry( currentCoordinate );
                addDebugMarker( currentCoordinate.getLatLng(), routeNodes.get( i ).nodeId + "" );

				accumulatedStepDistance += routeEdges.get( i ).distance;
				// A step ends at any turn, or where the highway or the abutters change between
				// this edge and the next. The step then takes this edge's highway and abutters.
				if ( !maneuver.equalsIgnoreCase( "straight" ) || changedRoad || changedContext ) {				
	
					// Turn
					step.addGeometry( nextCoordinate );
                    addDebugMarker( nextCoordinate.getLatLng(), routeNodes.get( next ).nodeId + "" );

					step.setDistanceProperty( new RouteProperty( accumulatedStepDistance, null, null ));
					// 0.71428573 is 1 / 1.4, which means walking at 1.4 m/s. For example, 14 m
					// gives 10 s.
					step.setDurationProperty( new RouteProperty( accumulatedStepDistance * 0.71428573F, null, null ));
					step.setHighway( highways.get( i ) );
					step.setAbutters( abutters.get( i ) );
					step.setTravelMode( "WALKING" );
					step.setManeuver( maneuver );

					routeSteps.add( step );

					//Prepare next step
					step = new RouteStep();
					accumulatedStepDistance = 0.0f;
				}
	
				// Reached final node/edge on route?
				if ( nextnext == routeNodes.size() - 1) {
					step.addGeometry( nextCoordinate );
                    addDebugMarker( nextCoordinate.getLatLng(), routeNodes.get( next ).nodeId + "" );
	
					accumulatedStepDistance += routeEdges.get( next ).distance;
	
					//final step
					step.addGeometry( nextnextCoordinate );
                    addDebugMarker( nextnextCoordinate.getLatLng(), routeNodes.get( nextnext ).nodeId + "" );
				}
	    	}
	    }
	    else {
	    	// This path requires at least two nodes and one edge. Anything shorter throws.
	    	step.addGeometry( routeNodes.get( 0 ).coordinate );
            addDebugMarker( routeNodes.get( 0 ).coordinate.getLatLng(), routeNodes.get( 0 ).nodeId + "" );

			accumulatedStepDistance += routeEdges.get( 0 ).distance;
			step.addGeometry( routeNodes.get( 1 ).coordinate );
            addDebugMarker( routeNodes.get( 1 ).coordinate.getLatLng(), routeNodes.get( 1 ).nodeId + "" );
	    }
	
		// The final step always takes the last edge's highway and abutters. Its maneuver is the
		// one for a 0-degree angle.
		int lastStepIdx = routeEdges.size() - 1;
		// The final step's distance is rounded and at least 1. Steps closed inside the loop are
		// not rounded.
		accumulatedStepDistance = Math.max( 1, Math.round( accumulatedStepDistance ) );
		step.setDistanceProperty( new RouteProperty( accumulatedStepDistance, null, null ) );
		step.setDurationProperty( new RouteProperty( accumulatedStepDistance * 0.71428573F, null, null ));	
		step.setHighway( highways.get( lastStepIdx ) );
		step.setAbutters( abutters.get( lastStepIdx ) );
		step.setTravelMode( "WALKING" );
		step.setManeuver( Maneuver.getManeuver( 0.0f ) );

		routeSteps.add( step );
		
		return routeSteps;
	}

    private void addDebugMarker( LatLng pos, String labelText ) {
        if ( debugVisuals ) {
            if ( debugMarkers == null ) debugMarkers = new ArrayList<>();

            labelText = "Node : " + labelText;
            Bitmap pinBmp = createLabelBitmap( labelText, DensityHelper.dpToPx( 11 ) );
            MarkerOptions mo =
                    new MarkerOptions()
                            .icon( BitmapDescriptorFactory.fromBitmap( pinBmp ) )
                            .position( pos )
                            .anchor( 0.10f, 0.50f )
                            .zIndex( 1.0f )
                            .title( "waypoint" );
            Marker mk = map.addMarker( mo );
            debugMarkers.add( mk );
        }
    }

    private void queryWithUserRoles( Point start, Point goal, final String graphId ) {
        List<String> roleKeys = null;
        // Null is passed instead of an empty list when no roles are set.
        if ( this.userRoles != null && !this.userRoles.isEmpty() ) {
            roleKeys = new ArrayList<>( this.userRoles.size() );
            for ( UserRole role : this.userRoles ) {
                roleKeys.add( role.getKey() );
            }
        }
        computeRoute( start, goal, graphId, roleKeys, routeResultListener );
    }

    private void computeRoute( Point start, Point goal, final String graphId, List<String> userRoles, OnRouteResultListener resultListener ) {

        // Find the location in which the starting point is located.
        final int startingZIndex = start.getZIndex();
        final int destinationZIndex = goal.getZIndex();

        // Each end looks first for the closest edge inside its containing room. It falls back to
        // the closest edge anywhere on the graph.
        MPLocation startLoc = OnlineOfflineRoutingProvider.findContainingLocation( start, startingZIndex );
        MPLocation destinationLoc = OnlineOfflineRoutingProvider.findContainingLocation( goal, destinationZIndex );

        EdgeData startEdge = startLoc != null ? this.offlineGraph.getClosestGraphEdgeInRoom( startLoc, graphId, start, startingZIndex, userRoles ) : null;
        EdgeData destinationEdge = destinationLoc != null ? this.offlineGraph.getClosestGraphEdgeInRoom( destinationLoc, graphId, goal, destinationZIndex, userRoles ) : null;

        // No start/destination edge found within their room. Get the closest edge anywhere on
        // the graph and project start/destination point onto that edge:
        if ( startEdge == null ) {
            startEdge = this.offlineGraph.getClosestEdgeToPoint( start, graphId, userRoles );
        }

        if ( destinationEdge == null ) {
            destinationEdge = this.offlineGraph.getClosestEdgeToPoint( goal, graphId, userRoles );
        }

        if ( startEdge != null && destinationEdge != null ) {

            // Split the found start/destination edges at the projection of their point (start/destination).
            // The resulting 6 new edges are collected in a list with the following indices:
            // 0 - projection edge (start point to its projected point)
            // 1 - new edge (projected start point to the source node of the start edge)
            // 2 - new edge (projected start point to the destination node of the start edge)
            // 3 - projection edge (projected destination point to destination point)
            // 4 - new edge (source node of the destination edge to the projected destination point)
            // 5 - new edge (destination node of the destination edge to the projected destination point)
            List<EdgeData> edges = new ArrayList<>( 6 );

            // The start is split forwards and the destination backwards. This makes
            // proj_start_edge[0].nodes[0] the start point and proj_dest_edge[0].nodes[1] the goal
            // point.
            List<EdgeData> proj_start_edge = this.splitEdgeAtPoint( start, startEdge, true );

            List<EdgeData> proj_dest_edge = this.splitEdgeAtPoint( goal, destinationEdge, false );

            edges.addAll( proj_start_edge );
            edges.addAll( proj_dest_edge );

            // The six edges must be registered before the search, because the search starts and
            // ends at the new nodes.
            RouteGraphBuilder.registerEdges( graphId, edges );

            // Find the shortest path between the two projected start/destination points
            NodeData startNode       = proj_start_edge.get( 0 ).nodes[ 0 ];
            NodeData destinationNode = proj_dest_edge.get( 0 ).nodes[ 1 ];
            //collect route restrictions for building:

            List<NodeData> pathNodes = this.offlineGraph.findShortestPathNodesFromNodes( startNode.nodeId, destinationNode.nodeId, graphId, this.routeRestrictions, userRoles );
            RouteGraphBuilder.unregisterEdges( edges );
            if ( pathNodes == null ) {
                // A missing path and a missing start or end edge report the same error code.
                MIError error = new MIError( 3006 );
                resultListener.onRouteResult( null, error );
                return;
            }

            List<EdgeData> pathEdges = this.offlineGraph.convertPathNodesToEdges( pathNodes );
            boolean optimize = this.offlineGraph.isPathOptimizationAllowedForGraphId( graphId );
            // The route is finished in the callback, after optimisation, and uses the optimised
            // edges.
            PathOptimizer.optimize( pathEdges,
                  pathNodes,
                  optimize,
                  optimizedEdges -> {
                      this.finishRoute( pathNodes, resultListener, optimizedEdges );
                  }
            );

        }
        else {
            // No edge found for the start or destination point
            MIError error = new MIError( 3006 );
            resultListener.onRouteResult( null, error );
        }
    }

    private void finishRoute( List<NodeData> pathNodes, OnRouteResultListener resultListener, List<EdgeData> pathEdges ) {
        List<NodeData> routeNodes = new ArrayList<>();
        // The first edge contributes its source as well, so routeNodes always has one more entry
        // than pathEdges. buildRouteSteps relies on this.
        for ( int i = 0; i < pathEdges.size(); ++i ) {
            EdgeData e = pathEdges.get( i );
            if ( i == 0 ) {
                routeNodes.add( e.getSourceNode() );
            }
            routeNodes.add( e.getDestinationNode() );
        }
        // Construct the route array based on the edge array. Simply only use the nodes that are part of the final route
        pathNodes.retainAll( routeNodes );
        List<RouteStep> routeSteps = this.buildRouteSteps( routeNodes, pathEdges );
        List<RouteLeg> routeLegs = OnlineOfflineRoutingProvider.groupStepsIntoLegs( routeSteps );
        Route r = new Route( routeLegs );
        resultListener.onRouteResult( r, null );
    }


    /**
     * This returns null when the graph has no entry point list. It returns an empty list when no
     * entry matches the travel mode.
     */
    final List<EntryPoint> findEntryPoints(String graphId, final String travelMode) {
        int vehicleCode = TravelMode.toVehicle(travelMode);
        List<EntryPoint> result = new ArrayList<>();

        List<NodeData> entryPoints = offlineGraph.getEntryPoints(graphId);    // Get entry points from graph

        if (entryPoints == null)
            return null;

        // High priority
        for( NodeData pt : entryPoints ) {
            if( pt.isHighPriorityEntryFor( vehicleCode ) ) {
                Point geodetic = new Point(pt.coordinate.latitude, pt.coordinate.longitude, pt.coordinate.getZIndex());
                result.add(new EntryPoint(pt.nodeId, pt.getName(QuadaRix.getLanguage()), pt.boundary, geodetic));
            }
        }

        // Low-priority entries are used only when there is no high-priority entry for this
        // vehicle.
        if (result.size() == 0) {
            // Low priority
            for( NodeData pt : entryPoints ) {
                if( pt.isLowPriorityEntryFor( vehicleCode ) ) {
                    Point geodetic = new Point(pt.coordinate.latitude, pt.coordinate.longitude, pt.coordinate.getZIndex());
                    result.add(new EntryPoint(pt.nodeId, pt.getName(QuadaRix.getLanguage()), pt.boundary, geodetic));
                }
            }
        }

        return result;
    }

	final void initGraph( GraphCollection gc ) {
		
		// Only the first collection is kept. Later calls are ignored.
		if ( this.graph == null ) { 
			
			this.graph = gc;
			this.offlineGraph.setGraph( gc );
		}
	}

	/**
	 * Each setter forwards to the online provider as well, so both stay in step whichever one
	 * serves a request.
	 */
	@Override
	public void addRouteRestriction(String restriction) {
		this.onlineProvider.addRouteRestriction(restriction);
		this.routeRestrictions.add(restriction);
	}

	@Override
	public void clearRouteRestrictions() {
		this.onlineProvider.clearRouteRestrictions();
		this.routeRestrictions.clear();
	}

	@Override
	public void contains(List<Point> points ) {	

		// Sanity check
		if ( MPConnectivityUtils.isOnline() ) {
			this.onlineProvider.contains(points);
		}
		else {
			// We don't know about contains when offline
			// notify listeners that we don't have any contains information
			if ( this.containsResultListener != null ) {
				this.containsResultListener.onContainsResult(null, null);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void getMatrix(String matrixId, List<Point> sourceLatLng, List<Point> targetLatLng, String mode) {

		// Sanity check
		if ( MPConnectivityUtils.isOnline() ) {
			this.onlineProvider.getMatrix(matrixId, sourceLatLng, targetLatLng, mode );
		}
		else {
			// We don't know the distnace when offline
			// Notify the listner than we don't have distance information
			if( this.directionMatrixResultListener != null ) {
				MIError offlineError = new MIError(3003);
				 this.directionMatrixResultListener.onOnDirectionMatrixResult(null, offlineError);
			}
		}
	}

	@Override
	public void getMatrixExternal(List<Point> sourceLatLng, List<Point> targetLatLng) {

		// Sanity check
		if ( MPConnectivityUtils.isOnline() ) {
			this.onlineProvider.getMatrixExternal(sourceLatLng, targetLatLng);
		}
		else {
			// We don't know the distnace when offline
			// Notify the listner than we don't have distance information
			if( this.directionMatrixResultListener != null ) {
				MIError offlineError = new MIError(3003);
				 this.directionMatrixResultListener.onOnDirectionMatrixResult(null, offlineError);
			}
		}
	}

	@Override
	public String getTravelMode() {
		return travelMode;
	}

	@Override
	public void query(Point startLatLng, Point endLatLng, String graphId) {
		
		// Connectivity decides the provider on every call. Offline routing needs a graph id.
		if ( MPConnectivityUtils.isOnline() ) {
			this.onlineProvider.query(startLatLng, endLatLng, graphId );
		} 
		else {
			
			// Without a graph, build a very simple route straight from start to destination.
			if ( graphId == null ) { 

				List<Point> points = new ArrayList<>( 2 );
				points.add( startLatLng );
				points.add( endLatLng );

                OnRouteResultListener rl = routeResultListener;
                // Just build the most unsophisticated route possible - from start to destination!
                if( rl != null )
                {
                    String mode = travelMode;
                    // We require at least a source and a destination point
                    Route simpleRoute = null;

                    if ( points.size() >= 2 ) {

                        Point tmpStartPoint = points.get( 0 );
                        Point tmpEndPoint = points.get( points.size() - 1 );

                        RouteCoordinate srcCoord = new RouteCoordinate( tmpStartPoint );
                        RouteCoordinate dstCoord = new RouteCoordinate( tmpEndPoint );

                        List<RouteCoordinate> stepCoords = new ArrayList<RouteCoordinate>( 2 );
                        stepCoords.add( srcCoord );
                        stepCoords.add( dstCoord );

                        // Only a single step with no bearings or road names
                        RouteStep step = new RouteStep();
                        step.setGeometry( stepCoords );
                        step.setStartLocation( srcCoord );
                        step.setEndLocation( dstCoord );
                        step.setTravelMode( mode );
                        step.setHighway( "residential" );

                        List<RouteStep> steps = new ArrayList<RouteStep>();
                        steps.add( step );

                        // Only a single leg with no road names
                        List<RouteLeg> legsList = new ArrayList<RouteLeg>();

                        double dist = tmpStartPoint.distanceTo( tmpEndPoint );
                        // Speeds are in m/s: 1.4 for walking, 14 for any other mode. For example,
                        // walking 100 m gives about 71 s.
                        double speed = mode.equalsIgnoreCase( "WALKING" ) ? 1.399999976158142 : 14.0;
                        legsList.add(new RouteLeg( (float)dist, (float)(dist/speed), tmpStartPoint,
                        tmpEndPoint, steps ));

                        // Only a single route with no road names
                        simpleRoute = new Route( legsList );
                    }

                    rl.onRouteResult(simpleRoute, null );
                }
				return;
			}

            class OfflineQuery
            {
                void run() {
                    queryWithUserRoles( startLatLng, endLatLng, graphId );
                }
            }

            OfflineQuery offlineQuery = new OfflineQuery();
            // The offline graph search runs in the background, not on the calling thread. The
            // listener read at that time receives the result.
            AsyncExecutor.runInBackground( offlineQuery::run );
		}
	}

	@Override
	public void queryMultipleDestinations( Point startLatLng, List<Point> locations) {

		// Sanity check
		if ( dbglog.isDeveloperMode() ) {
			dbglog.Assert( false, OnlineOfflineRoutingProvider.logTag + "Method not implemented" );
		}
	}

	@Override
	public void setDateTime(int epochTime, boolean arrivalTime) {
		this.onlineProvider.setDateTime(epochTime, arrivalTime);
		this.dateTime = epochTime;
		this.arriveBy = arrivalTime;
	}

	@Override
	public void setOnContainsResultListener(OnDirectionContainsResultListener _listener) {
		this.onlineProvider.setOnContainsResultListener(_listener);
		this.containsResultListener = _listener;
	}

	@Override
	public void setOnDirectionMatrixResultListener(OnDirectionMatrixResultListener _listener) {
		this.onlineProvider.setOnDirectionMatrixResultListener(_listener);
		this.directionMatrixResultListener = _listener;
	}

	@Override
	public void setOnRouteResultListener(OnRouteResultListener _listener) {
		this.onlineProvider.setOnRouteResultListener(_listener);
		this.routeResultListener = _listener;
	}

	@Override
	public void setTravelMode(String travel_mode) {
		this.onlineProvider.setTravelMode(travel_mode);
		this.travelMode = travel_mode;
	}

	@Override
	public void setUserRoles(List<UserRole> userRoles) {
		this.onlineProvider.setUserRoles(userRoles);
		this.userRoles = userRoles;
	}
}

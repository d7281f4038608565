/*
 * Maps a point to a zoom-dependent grid cell on a Mercator map, and converts between latitude and
 * normalized world Y. findSquareGrid picks the square cell holding a point: its width in degrees
 * comes from getGridWidth, its height in world Y from getWorldCoordGridHeight, and rows are
 * counted from the equator. findDiamondGrid runs isPointInDiamond on that cell and then either
 * returns it or uses findClosestCorner to return a cell-sized box centered on a corner. The other
 * methods measure, shrink, enlarge or round bounds and zoom values. No state is kept, so the
 * methods can be called in any order.
 */
package com.dorvovex.moon.utility;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GridUtility {

    /**
     * Quadrant codes returned by findClosestCorner and matched in findDiamondGrid.
     */
    public static final int  NORTH_EAST_CORNER = 0;
    public static final int  NORTH_WEST_CORNER = 1;
    public static final int  SOUTH_EAST_CORNER = 2;
    public static final int  SOUTH_WEST_CORNER = 3;


    /**
     * Normalized Mercator Y is 0.5 at the equator, gets smaller going north and is about 0 and 1
     * near ±85.05°. Nearer the poles it leaves 0..1, and at ±90 the log is infinite.
     */
    public double convertToWorldCoordY(double latitude)
    {
        double siny = Math.sin(Math.toRadians(latitude));

        return .5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
    }


    /**
     * This is the inverse of convertToWorldCoordY. For y = 0.5, n = 0 and 2·atan(1) = 90°, which
     * gives 0°; y = 0 gives about 85.05°.
     */
    public double convertToLat( double y)
    {
        double n = 2.0 * Math.PI * y - Math.PI;
        return 90. - Math.toDegrees(2.0 * Math.atan(Math.exp(n)));
    }

    public  LatLng getCenter(final LatLng  northEast, final LatLng southWest)
    {
        // When the box crosses the antimeridian, the east longitude is the smaller one, so 360 is
        // added first: NE -170 and SW 170 give (190 + 170) / 2 = 180.
        double eastDegree = (northEast.longitude >= southWest.longitude)? northEast.longitude : 360.0 + northEast.longitude;
        double longitudeDegree = (eastDegree + southWest.longitude) / 2.0;

        // Plain degree average, not the Mercator midpoint.
        double latitudeDegree = (northEast.latitude + southWest.latitude)/ 2.0;

        return new LatLng(latitudeDegree, longitudeDegree);
    }

    public boolean isPointInDiamond(final LatLng point, final LatLngBounds bounds, final float zoomLevel)
    {

        LatLng midPoint = getCenter(bounds.northeast, bounds.southwest);
        double southTopY = convertToWorldCoordY(bounds.southwest.latitude);

        double halfHeight = getWorldCoordGridHeight(zoomLevel)/2; //world coordinates


        // Half a cell height north of the south edge in world Y, so the west and east vertices sit
        // at the cell's Mercator middle.
        double topDiamondLat = convertToLat(southTopY - halfHeight); // top south corner of diamond in lat

        // point is inside when it lies on the inner side of all four diamond edges

        LatLng couple = new LatLng(topDiamondLat, bounds.southwest.longitude);
        LatLng vertex = new LatLng(bounds.northeast.latitude, midPoint.longitude);
        double p1 = lineDetermination( couple, vertex, point);

        couple = new LatLng(bounds.northeast.latitude, midPoint.longitude);
        vertex = new LatLng(topDiamondLat, bounds.northeast.longitude);
        double p2 = lineDetermination( couple, vertex, point);

        couple = new LatLng(bounds.southwest.latitude, midPoint.longitude);
        vertex = new LatLng(topDiamondLat, bounds.northeast.longitude);
        double p3 = lineDetermination( couple, vertex, point);

        couple = new LatLng(topDiamondLat, bounds.southwest.longitude);
        vertex = new LatLng(bounds.southwest.latitude, midPoint.longitude);
        double p4 = lineDetermination( couple, vertex, point);

        // The first two edges (west→north, north→east) keep the inside on their right, which gives
        // ≤ 0. The last two (south→east, west→south) keep it on their left, which gives ≥ 0. A
        // point on an edge counts as inside.
        return p1 <= 0.0 && p2 <= 0.0 && p3 >= 0.0 && p4 >= 0.0;
    }

    private double lineDetermination(final LatLng a, final LatLng b, final LatLng c)
    {
        // Cross product of a→b and a→c, with longitude as x and latitude as y. It is positive when
        // c is left of a→b and zero when c is on the line. For a = (0,0), b = (1,1), c = (lat 1,
        // lon 0): 1·1 − 0·1 = 1, which is left.
        return (b.longitude - a.longitude) * (c.latitude - a.latitude) - (c.longitude - a.longitude)*(b.latitude - a.latitude);
    }

    public int findClosestCorner(LatLng point, LatLngBounds boundary)
    {
        LatLng center = boundary.getCenter();
        // A point exactly on the center latitude or longitude counts as north or east.
        if (point.latitude >= center.latitude)
        {
            if (point.longitude >= center.longitude)
            {
                return NORTH_EAST_CORNER;
            }
            else
            {
                return NORTH_WEST_CORNER;
            }
        }
        else
        {
            if (point.longitude >= center.longitude)
            {
                return SOUTH_EAST_CORNER;
            }
            else
            {
                return SOUTH_WEST_CORNER;
            }
        }
    }


    public LatLngBounds findSquareGrid( LatLng coordinates, float zoomLevel )
    {

        // Clamping keeps the projection finite near the poles.
        if (coordinates.latitude > 86.0  )
            coordinates= new LatLng( 86.0, coordinates.longitude);

        if (coordinates.latitude < -86.0  )
            coordinates= new LatLng( -86.0, coordinates.longitude);


        double sqWidth =  getGridWidth(zoomLevel);   // grid width in degrees

        double topWorldCoord = convertToWorldCoordY( 0);  // base coordinate

        double southWardOffset = getWorldCoordGridHeight(zoomLevel);


        // Cell heights between the equator and the point, positive north and negative south.
        double offStep = (topWorldCoord - convertToWorldCoordY(coordinates.latitude))/southWardOffset;

        // The cast truncates toward zero, so the south branch shifts by one step: offStep -2.3
        // gives height -2, and the cell spans Y from 0.5 + 2 steps to 0.5 + 3 steps.
        int height = (int) offStep;
        double lowerBottom, upperTop;
        if (coordinates.latitude<0.0)
        {
            upperTop =  topWorldCoord  - (height * southWardOffset) + southWardOffset ;
            lowerBottom = topWorldCoord  - (height * southWardOffset);
            upperTop = convertToLat( upperTop);
            lowerBottom = convertToLat(lowerBottom);

        }
        else
        {
            // For offStep 2.3, height is 2. upperTop (0.5 − 2 steps) becomes the south edge and
            // lowerBottom the north edge, because Y falls going north.
            upperTop =  topWorldCoord  - (height * southWardOffset);
            lowerBottom = topWorldCoord  - (height * southWardOffset) - southWardOffset;
            upperTop = convertToLat( upperTop);
            lowerBottom = convertToLat(lowerBottom);

        }

        // Same truncation handling for longitude. Lon -5 with width 3.75 gives -3.75, then -7.5,
        // so the cell is -7.5..-3.75. A negative longitude exactly on a line, such as -7.5, falls
        // in the cell to its west.
        double leftLongitude = (int) (coordinates.longitude/sqWidth)* sqWidth;

        if (coordinates.longitude<0.0) leftLongitude -= sqWidth;

        double rightLongitude = leftLongitude + sqWidth;

        // LatLng keeps longitude in [-180, 180), so 180 would become -180 and put the east edge
        // west of the west edge.
        if (rightLongitude == 180.0) rightLongitude= 179.99999999;


        LatLng southwest = new LatLng(upperTop, leftLongitude);
        LatLng northeast = new LatLng(lowerBottom, rightLongitude);
        return new LatLngBounds(southwest, northeast);

    } //find square grid


    public LatLngBounds findDiamondGrid(LatLng coordinates, float zoomLevel)
    {
        LatLngBounds bounds = findSquareGrid( coordinates, zoomLevel);

        if (isPointInDiamond(coordinates, bounds,zoomLevel)) // basic diamond
            return bounds;
        else
        {
            // Outside the inscribed diamond, the point is in one of the square's corner triangles.
            // The box returned is centered on that corner: half a step of world Y north and south
            // of it, and half a width east and west. With width 3.75 and a west edge at 0, that is
            // -1.875..1.875.
            double sqWidth = getGridWidth(zoomLevel);

            double stepY = getWorldCoordGridHeight(zoomLevel);


            int mode = findClosestCorner(coordinates, bounds);

            LatLng topPoint, bottomPoint;

            if (mode == SOUTH_WEST_CORNER)
            {
                double topLatWorld = convertToWorldCoordY(bounds.southwest.latitude);

                double topLatDegree = convertToLat(topLatWorld - stepY / 2.0);

                double bottomLatDegree = convertToLat(topLatWorld + stepY / 2.0);

                topPoint = new LatLng(topLatDegree, bounds.southwest.longitude + sqWidth / 2.0);
                bottomPoint = new LatLng(bottomLatDegree, bounds.southwest.longitude - sqWidth / 2.0);
            } else if (mode == SOUTH_EAST_CORNER)
            {
                double topLatWorld = convertToWorldCoordY(bounds.southwest.latitude);

                double topLatDegree = convertToLat(topLatWorld - stepY / 2.0);

                double bottomLatDegree = convertToLat(topLatWorld + stepY / 2.0);

                topPoint = new LatLng(topLatDegree, bounds.northeast.longitude + sqWidth / 2.0);
                bottomPoint = new LatLng(bottomLatDegree, bounds.northeast.longitude - sqWidth / 2.0);
            } else if (mode == NORTH_WEST_CORNER)
            {
                double topLatWorld = convertToWorldCoordY(bounds.northeast.latitude);

                double topLatDegree = convertToLat(topLatWorld - stepY / 2.0);

                double bottomLatDegree = convertToLat(topLatWorld + stepY / 2.0);

                topPoint = new LatLng(topLatDegree, bounds.southwest.longitude + sqWidth / 2.0);
                bottomPoint = new LatLng(bottomLatDegree, bounds.southwest.longitude - sqWidth / 2.0);
            } else // NORTH_EAST_CORNER
            {
                double topLatWorld = convertToWorldCoordY(bounds.northeast.latitude);

                double topLatDegree = convertToLat(topLatWorld - stepY / 2.0);

                double bottomLatDegree = convertToLat(topLatWorld + stepY / 2.0);

                topPoint = new LatLng(topLatDegree, bounds.northeast.longitude + sqWidth / 2.0);
                bottomPoint = new LatLng(bottomLatDegree, bounds.northeast.longitude - sqWidth / 2.0);
            }

            // topPoint is the north-east corner and bottomPoint the south-west corner.
            return new LatLngBounds(bottomPoint, topPoint);

        }
    }


    public double getWorldCoordGridHeight(float zoomLevel)
    {
        // The world-Y span from the equator to 15°N, scaled by width / 15. A 3.75° wide cell is
        // therefore a quarter of that band tall.
        return (convertToWorldCoordY( 0 )- convertToWorldCoordY( 15)) * getGridWidth(zoomLevel) / 15.0;
    }

    public double getGridWidth(float zoomLevel)
    {
        // Zoom 3.2 gives ceil 4, and 60 / 16 = 3.75°.
        return 60.0/Math.pow(2, Math.ceil(zoomLevel));
    }

    public double getLatLngBoundsWidth(LatLng northEasternCorner, LatLng southWesternCorner)
    {
        return getLatLngBoundsWidth(northEasternCorner.longitude, southWesternCorner.longitude);
    }

    public double getLatLngBoundsWidth(double NorthEastLongitude,  double SouthWestLongitude )
    {
        // When the SW longitude exceeds the NE longitude, the box crosses the antimeridian: NE
        // -170 and SW 170 give 10 + 10 = 20.
        return (SouthWestLongitude > NorthEastLongitude)? NorthEastLongitude + 180.0 + (180.0 - SouthWestLongitude) :  NorthEastLongitude - SouthWestLongitude;
    }

    public LatLngBounds getSmallerBounds(LatLngBounds old, double scale)
    {

        // Trims size / scale from each side in degrees. Scale 4 trims 2° from top and bottom of an
        // 8° tall box, leaving 4°. Scale 2 collapses the box to its center point.
        double heightDiff = (old.northeast.latitude - old.southwest.latitude) / scale;
        double widthDiff = getLatLngBoundsWidth(old.northeast, old.southwest) / scale;

        LatLng southwest = new LatLng(old.southwest.latitude + heightDiff, old.southwest.longitude + widthDiff);
        LatLng northeast = new LatLng(old.northeast.latitude - heightDiff, old.northeast.longitude - widthDiff);


        return new LatLngBounds(southwest, northeast);

    }


    public LatLngBounds getLargerBounds(LatLngBounds old, double scale)
    {
        double northLat = convertToWorldCoordY(old.northeast.latitude);
        double southlat =convertToWorldCoordY(old.southwest.latitude);
        double widthPortion = (getLatLngBoundsWidth(old.northeast, old.southwest)) / scale;
        // Height is measured in world Y, so the strips added north and south are equal on the map.
        // Scale 4 makes the box 1.5 times as tall and as wide.
        double DiffLat = (southlat - northLat) / scale;

        double northLatLoc = convertToLat( northLat - DiffLat);
        northLatLoc = (northLatLoc > 88.0)? 88.0 : northLatLoc;
        double southLatLoc = convertToLat(southlat + DiffLat);
        southLatLoc = (southLatLoc < -88.0)? -88.0 : southLatLoc;

        LatLng leftpoint = new LatLng( southLatLoc, old.southwest.longitude - widthPortion);
        LatLng rightpoint = new LatLng(northLatLoc, old.northeast.longitude + widthPortion);
        return new LatLngBounds(leftpoint, rightpoint);

    }



    public float zoomRound(float zoomLevel)
    {
        float ceil = (float) Math.ceil(zoomLevel);
        float query = ceil - .5f;
        // Rounds up to the next half step, but a value already on a half step moves up to the
        // whole number: 3.2 gives 3.5, 3.5 gives 4, 3.7 gives 4, and 4 stays 4.
        if (query > zoomLevel)
        {
           return query;
        }
        else
        {
            return ceil;
        }
    }



}

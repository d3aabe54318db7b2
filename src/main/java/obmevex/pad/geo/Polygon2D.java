/*
 * Stores an ordered vertex list and answers geometric queries on it: scaling, bounding box,
 * centroid, point containment and the vertex nearest the lower-right direction from the centroid.
 * Centroid and containment rebuild a JTS polygon from the current vertices on every call, so
 * changes made through addPoint or the list from getPolygon are seen at once.
 */
package obmevex.pad.geo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

public class Polygon2D
{
	protected ArrayList<Point2D> mPolygon;
	
	public Polygon2D()
	{
		mPolygon = new ArrayList<Point2D>();  
	}
	
	public Polygon2D(List<Point2D> polygon)
	{
		mPolygon = new  ArrayList<Point2D>(polygon.size());
		for(Point2D element : polygon)
			mPolygon.add(new Point2D(element));
	}

	/**
	 * Returns the backing list itself, so edits by the caller change this polygon.
	 */
	public List<Point2D> getPolygon() {
		return mPolygon;
	}
	
	public void addPoint(Point2D point) {
		mPolygon.add(point);
	}
	
	public Polygon2D Scale(double kx, double ky)
	{
		Polygon2D scalePolygon = new Polygon2D();
		for(Point2D pt : mPolygon)
		{
			scalePolygon.addPoint(pt.scale(kx, ky));
		}
		return scalePolygon;
	}
	
	public Rect2D RectangularHull()
	{
		if(mPolygon.size() < 2)
			return null;
		
		double rectMinX = mPolygon.get(0).x;
		double rectMaxX = mPolygon.get(0).x;
		
		double rectMinY = mPolygon.get(0).y;
		double rectMaxY = mPolygon.get(0).y;
		
		for(Point2D pt : mPolygon)
		{
			// An else-if suffices because min never exceeds max, so no value can lie below the
			// minimum and above the maximum at once.
			if(pt.x < rectMinX)
				rectMinX = pt.x;
			else if(pt.x > rectMaxX)
				rectMaxX = pt.x;
			if(pt.y < rectMinY)
				rectMinY = pt.y;
			else if(pt.y > rectMaxY)
				rectMaxY = pt.y;
		}
		return new Rect2D((float)rectMinX, (float)rectMinY, (float)rectMaxX, (float)rectMaxY);
	}
	
	public Point2D getMostRightBottom()
	{
		// Three points are required so the closed ring handed to JTS for the centroid has at least
		// four coordinates.
		if(mPolygon.size() < 3)
			return null;
		
		Point2D centroid = getCentroid();
		
		Point2D rightbPoint = new Point2D(mPolygon.get(0));
		
		// Every angle lies in 0 to 360, so its gap from 315 is at most 315 and the first vertex
		// always beats 720; on ties the earlier vertex stays.
		double min = 720.0;
		double mid = 0.0;
		
		for(Point2D pt : mPolygon)
		{
			// Negating the y offset turns y-down offsets into y-up; atan2(x, y) then measures from
			// the +y axis toward +x, and adding pi shifts it to 0..2pi. Example: a vertex one
			// right of and one below the centroid gives (1, -1), atan2 of 135 degrees, plus 180 is
			// 315, an exact match.
			Point2D decarePoint = new Point2D(pt.x - centroid.x, -1 * (pt.y - centroid.y));
			mid =Math.atan2(decarePoint.x, decarePoint.y) + Math.PI;
			mid= 180 * mid / Math.PI;

			
			if(Math.abs(mid - 315.0) < min)
			{
				min = Math.abs(mid - 315.0);
				rightbPoint.x = pt.x;
				rightbPoint.y = pt.y;
			}
		}
		return rightbPoint;
	}

	public Point2D getCentroid() 
	{
		Polygon jtsPolygon = createJtsPolygon();
		com.vividsolutions.jts.geom.Point ctPoint = jtsPolygon.getCentroid();
		return new Point2D(ctPoint.getX(), ctPoint.getY());
	}
	
	private Polygon createJtsPolygon() 
	{
		// The clone makes closing the ring append to a copy rather than to mPolygon; an empty
		// polygon fails at get(0).
		List<Point2D> currentPointList = (List<Point2D>) mPolygon.clone();

		if (!currentPointList.get(0).equals(
				currentPointList.get(currentPointList.size() - 1)))
			currentPointList.add(currentPointList.get(0));

		Coordinate[] coordinates = new Coordinate[currentPointList.size()];
		for (int i = 0; i < currentPointList.size(); i++) 
		{
			Point2D p = currentPointList.get(i);
			coordinates[i] = new Coordinate(p.x, p.y);
		}

		return new GeometryFactory().createPolygon(coordinates);
	}
	
	/**
	 * JTS contains is false for points on the boundary, so a point on an edge counts as outside.
	 */
	public boolean contains(final Point2D point) 
	{
		Polygon polygon = createJtsPolygon();
		com.vividsolutions.jts.geom.Point jtPoint = new GeometryFactory().createPoint(new Coordinate(point.x, point.y));
		return polygon.contains(jtPoint);
	}
}

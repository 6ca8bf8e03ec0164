/*
 * Holds one tooth shape's number, zone and zone number together with its outline polygon, the
 * polygon's centre point and a fill flag. Everything is set through the constructors, and only the
 * fill flag can be changed afterwards.
 */
package V.classes;

import java.awt.Point;
import java.awt.Polygon;

public class Tooth {
	int number;
	int zone;
	int zone_number;
	Polygon polygon;
	Point polygon_center;
	boolean fill = false;
	
	/**
	 * Leaves the numbers at 0, the polygon and centre null, and fill false.
	 */
	public Tooth(){
		
	}
	
	public Tooth(int ToothNumber, int ToothZone, int ToothZoneNumber, Polygon ToothPolygon, Point PolygonCenter){
		number = ToothNumber;
		zone = ToothZone;
		zone_number = ToothZoneNumber;
		polygon = ToothPolygon;
		polygon_center = PolygonCenter;
	}
	
	/**
	 * Same as the five-argument constructor but also sets the initial fill flag, which otherwise
	 * starts false.
	 */
	public Tooth(int ToothNumber, int ToothZone, int ToothZoneNumber, Polygon ToothPolygon, Point PolygonCenter, boolean ToothZoneNumberFill){
		number = ToothNumber;
		zone = ToothZone;
		zone_number = ToothZoneNumber;
		polygon = ToothPolygon;
		polygon_center = PolygonCenter;
		fill = ToothZoneNumberFill;
	}
	
	public int getToothNamber(){
		return number;
	}
	public int getToothZone(){
		return zone;
	}
	public int getToothZoneNumber(){
		return zone_number;
	}
	public Polygon getToothPolygon(){
		return polygon;
	}
	public Point getPolygonCenter(){
		return polygon_center;
	}
	public boolean getToothZoneNumberFill(){
		return fill;
	}
	public void setToothZoneNumberFill(boolean ToothZoneNumberFill){
		fill = ToothZoneNumberFill;
	}
}

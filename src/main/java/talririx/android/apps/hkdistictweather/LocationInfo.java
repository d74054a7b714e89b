/*
 * Returns a Location from the device's best enabled coarse provider or from a district position
 * stored in resource arrays. The device path registers a listener that stores the next fix in
 * currentLocation and then unregisters itself. destroy removes that registration if it is still
 * active.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationInfo {
	private Context context;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location currentLocation;
	private String provider;

	
	public LocationInfo(Context context){
		this.context = context;
	}
	
	/**
	 * -1 selects the device. Any other value indexes DistrictLat and DistrictLong, and an
	 * out-of-range index, including another negative number, falls back to entry 31. The result
	 * can be null.
	 */
	public Location getLocation(int locationId){
		if (locationId == -1){ //using device location
			
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    	// One listener is kept, so a later call re-registers it instead of leaving one behind.
	    	if (locationListener == null)
	    		locationListener = new CoarseLocationListener();
	
	    	Criteria coarse = new Criteria();
			coarse.setAccuracy(Criteria.ACCURACY_COARSE);
			
			provider = locationManager.getBestProvider(coarse, true);
	
			if (provider != null){
				
	    		// A cached device fix is kept across calls.
	    		if (currentLocation == null){
	    			//Get the last known location
	    			currentLocation = locationManager.getLastKnownLocation(provider);
	    		}
	    		//request for update if location move more than 1000m
				locationManager.requestLocationUpdates(provider, 1000, 1000, locationListener);
				
				// Replaces a district position cached by an earlier call with the provider's last
				// known fix.
				if ((currentLocation != null)&&(currentLocation.getProvider().equals("Custom"))){
    				currentLocation = locationManager.getLastKnownLocation(provider);
				}
			} else {
				currentLocation = null;
		   	}
	    	
		} else {
			currentLocation =  new Location("Custom");
			try{
				currentLocation.setLatitude(Double.parseDouble(context.getResources().getStringArray(R.array.DistrictLat)[locationId]));
		    	currentLocation.setLongitude(Double.parseDouble(context.getResources().getStringArray(R.array.DistrictLong)[locationId]));
			}catch (ArrayIndexOutOfBoundsException e){
				currentLocation.setLatitude(Double.parseDouble(context.getResources().getStringArray(R.array.DistrictLat)[31]));
		    	currentLocation.setLongitude(Double.parseDouble(context.getResources().getStringArray(R.array.DistrictLong)[31]));
			}
		}

		
		return currentLocation;
	}
	
	public void destroy(){
		if (locationListener != null){
			if (locationManager != null){
    			locationManager.removeUpdates(locationListener);
    		}
		}
	}


    /**
     * Listen for location information from the location provider
     */
    private class CoarseLocationListener implements LocationListener {
    	  /**
    	   * Each registration therefore delivers at most one fix.
    	   */
    	  public void onLocationChanged(Location loc) {
              currentLocation = loc;
              locationManager.removeUpdates(locationListener);
          }

   	      public void onProviderDisabled(String provider){
   	      }

   	      public void onProviderEnabled(String provider){
   	      }

   	      public void onStatusChanged(String provider, int status, Bundle extras){
   	      } 
    	
    }
    

}

/*
 * Receives each location result, or null when a fix had no usable address.
 */
package com.pellator.traverclient.location;

import com.pellator.traverclient.data.LocationInfo;

public interface UserLocationCallback {

	public void onLocalationed(LocationInfo location);

}

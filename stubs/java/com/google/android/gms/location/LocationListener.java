// Stand-in for Google Play services' location LocationListener (Play services is not on the host).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

// Stand-in for the Mapbox Android SDK's OfflineRegionDefinition (the SDK is a renderer not available here).
package com.mapbox.mapboxsdk.offline;

public interface OfflineRegionDefinition {
}

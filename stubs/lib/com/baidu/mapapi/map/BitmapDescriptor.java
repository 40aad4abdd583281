/* Stand-in for the Baidu map SDK's BitmapDescriptor (a map service that is not rebuilt): a marker icon, not drawn. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}

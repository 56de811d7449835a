// Stand-in for the Baidu search SDK's GeoCodeResult (forward lookups; the app never issues one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}

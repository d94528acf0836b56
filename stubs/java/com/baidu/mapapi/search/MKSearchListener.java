// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the answers of MKSearch. The app starts no search, so
// none is answered and the stand-in declares none.
package com.baidu.mapapi.search;

public interface MKSearchListener {
}

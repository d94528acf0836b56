// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the SDK's engine that MKSearch is bound to. The stand-in
// needs no engine, so it has no members.
package com.baidu.mapapi;

public class BMapManager {
}

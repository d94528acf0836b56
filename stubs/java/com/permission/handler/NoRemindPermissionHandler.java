// Stand-in for the permission library's com.permission.handler.NoRemindPermissionHandler (not served, not otherwise
// known): the object a "denied, don't ask again" answer carries. The app only passes it on; it has no members.
package com.permission.handler;

public class NoRemindPermissionHandler {
}

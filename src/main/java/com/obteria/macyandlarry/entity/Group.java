package com.obteria.macyandlarry.entity;

import java.util.ArrayList;

/**
 * A list of items of one kind: a group's members (Group&lt;Friend&gt;) or the groups found (Group&lt;Group&gt;).
 */
@SuppressWarnings("serial")
public class Group<T> extends ArrayList<T> {
}

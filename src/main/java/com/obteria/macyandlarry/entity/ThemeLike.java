/*
 * Serializable holder for the name of one person who liked the post, read straight from the public
 * field.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 给一份作业点的赞：点赞人的姓名。
 */
public class ThemeLike implements Serializable {
    public String true_name;
}

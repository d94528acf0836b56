/*
 * Reply of the family-number query: a success flag and the list of numbers on the card.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 学生卡亲情号的查询结果。
 */
public class FamilyCodeAllResult {
    private boolean success;
    private List<FamilyNumAllEntity> data;

    public boolean isSuccess() {
        return success;
    }

    public List<FamilyNumAllEntity> getData() {
        return data;
    }
}

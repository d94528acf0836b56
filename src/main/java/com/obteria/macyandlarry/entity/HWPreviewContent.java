/*
 * Preview summary. The name sits inside item, so item may be null before getName is called.
 */
package com.obteria.macyandlarry.entity;

/**
 * 最新的一份预习作业：它的名称，已完成人数和总人数。
 */
public class HWPreviewContent {
    private Item item;
    /**
     * Together with count this gives progress; for example, 3 of 40 is finishCount 3, count 40.
     */
    private int finishCount;
    private int count;

    public Item getItem() {
        return item;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getCount() {
        return count;
    }

    public static class Item {
        private String name;

        public String getName() {
            return name;
        }
    }
}

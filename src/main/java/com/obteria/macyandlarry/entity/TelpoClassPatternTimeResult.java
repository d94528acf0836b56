/*
 * Nested holders for the class-mode reply: the outer object wraps DataDTO, which holds the switch
 * state and a list of ItemsDTO periods. Every field is read through a getter.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 天波平台的班级模式：开关状态 data.status，以及上课时段 data.items(每项一个时段和一个星期几，1 为星期一)。
 */
public class TelpoClassPatternTimeResult {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * Stays false when the reply never sets it.
         */
        private boolean status;
        private List<ItemsDTO> items;

        public boolean isStatus() {
            return status;
        }

        /**
         * Stays null, not empty, if the reply carried no items list.
         */
        public List<ItemsDTO> getItems() {
            return items;
        }

        public static class ItemsDTO {
            /** "HH:mm~HH:mm" */
            private String datetime;
            /** 星期几，1..7；几项可用 "，" 连起 */
            private String weekdays;

            public String getDatetime() {
                return datetime;
            }

            public String getWeekdays() {
                return weekdays;
            }
        }
    }
}

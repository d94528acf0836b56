/*
 * Immutable call-log entry: every field is final, set once by the constructor and read through
 * getters.
 */
package com.obteria.macyandlarry.model;

/**
 * 一条通话记录：对方姓名、主叫号码、日期、是否接听（"1" 接听）、通话时长（秒）、呼叫时间（秒）。
 */
public class CallRecord {
    private final String name;
    private final String callingNumber;
    private final String day;
    /**
     * Kept as text, so an accepted call is tested with "1".equals(...), not as a boolean.
     */
    private final String ifAccept;
    /**
     * Duration in whole seconds; for example, 125 is 2 minutes 5 seconds.
     */
    private final int callingInt;
    private final int callingAt;

    public CallRecord(String name, String callingNumber, String day, String ifAccept, int callingInt, int callingAt) {
        this.name = name;
        this.callingNumber = callingNumber;
        this.day = day;
        this.ifAccept = ifAccept;
        this.callingInt = callingInt;
        this.callingAt = callingAt;
    }

    public String getName() {
        return name;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public String getDay() {
        return day;
    }

    public String getIfAccept() {
        return ifAccept;
    }

    public int getCallingInt() {
        return callingInt;
    }

    public int getCallingAt() {
        return callingAt;
    }
}

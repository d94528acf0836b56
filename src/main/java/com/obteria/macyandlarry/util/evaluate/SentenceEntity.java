/*
 * Mutable holder for one sentence's evaluation scores; missing, repeat and continuity default to
 * "无" when the parser lists nothing.
 */
package com.obteria.macyandlarry.util.evaluate;

public class SentenceEntity {
    public String oldSent;
    public String points;
    public double overall;
    public double integrity;
    public String missing="无";
    public String repeat="无";
    public double accuracy;
    public int intonation;
    public double fluency;
    public double speed;
    public int pause;
    public String continuity="无";
    public String resultSent;
    public int toneref;
    public int tonescore;
    public String errorWords;
}

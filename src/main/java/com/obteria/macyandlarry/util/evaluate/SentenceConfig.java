/*
 * Turns a speech-evaluation result JSON into a SentenceEntity. resultJson handles English
 * sentences, with word text under "char", and cnResultJson handles Chinese ones under "chn_char".
 * Both read the overall scores from "result" and its "fluency" sub-object. They then walk
 * "details" word by word to collect missing and repeated words and to grade the last word's tone.
 * Every lookup goes through JSONUtils, so absent fields become zeros or empty strings rather than
 * exceptions.
 */
package com.obteria.macyandlarry.util.evaluate;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentenceConfig {


    public static String[] sentences=new String[]{
            " I don't play with you, because you are a bad boy(t:0).",
            " Let us play basketball together, are you ok(t:1)?"
    };

    public static SentenceEntity resultJson(JSONObject json) {
        double overall=0.0;
        double integrity=0.0;
        String missing="";
        String repeat="";
        double accuracy=0.0;
        // -999 means no tone data; it reaches the entity only when "result" is absent or "details"
        // is empty.
        int intonation=-999;
        double fluency=0.0;
        double speed=0.0;
        int pause=0;
        String continuity="";
        int toneref=-999;
        SentenceEntity entity = new SentenceEntity();

        try {

            if (json.has("result")) {
                JSONObject result=JSONUtils.getJsonObject(json, "result");

                overall = JSONUtils.getDouble(result, "overall");
                integrity = JSONUtils.getDouble(result, "integrity");
                accuracy = JSONUtils.getDouble(result, "accuracy");
                JSONObject fluencyJson = JSONUtils.getJsonObject(result, "fluency");
                // The fluency scores are read as ints, so a fluency of 85.5 is stored as 85.0.
                fluency = JSONUtils.getInt(fluencyJson, "overall");
                pause = JSONUtils.getInt(fluencyJson, "pause");
                speed = JSONUtils.getInt(fluencyJson, "speed");

                JSONArray rResults=JSONUtils.getJsonArray(result, "details");

                boolean liaisonFlag=false;

                for (int j = 0; j < rResults.length(); j++) {
                    // This call can throw. The outer catch then returns an entity holding only its
                    // own defaults ("无" strings and zeros), not -999, because fields are copied
                    // only after the loop.
                    JSONObject word = rResults.getJSONObject(j);

                    String wordStr = JSONUtils.getString(word, "char");
                    int dpType = JSONUtils.getInt(word, "dp_type");

                    // Removes periods and commas from the word before it is listed, so "boy." is
                    // listed as "boy".
                    wordStr=wordStr.replace(".","").replace(",","");

                    // dp_type 1 lists the word as missing, 2 as repeated. The ", " separator is
                    // placed only between listed words.
                    if (dpType == 1) {
                        missing+=(missing.equals("")?"":", ")+wordStr;
                    }else if (dpType == 2) {
                        repeat+=(repeat.equals("")?"":", ")+wordStr;
                    }

                    JSONUtils.getInt(word, "is_pause");
                    int liaisonScore=JSONUtils.getInt(word, "liaisonscore");

                    // A word with liaisonscore 1 is appended with a trailing space, and the flag
                    // makes the next word close the pair. For example, "let"(1) followed by a
                    // final "us" gives "let us"; if "us" is not last, ", " follows it.
                    if(liaisonFlag){
                        continuity+=wordStr+(rResults.length()-1==j?"":", ");
                        liaisonFlag=false;
                    }
                    if(liaisonScore==1){
                        continuity+=wordStr+" ";
                        liaisonFlag=true;
                    }

                    // Both values are overwritten for each word, so only the last word's pair
                    // reaches the grading below.
                    toneref = JSONUtils.getInt(word, "toneref");
                    intonation = JSONUtils.getInt(word, "tonescore");

                    // For the last word, the raw tonescore is replaced by a fixed grade: 90 when
                    // it equals toneref, otherwise 10. For example, toneref 2 with tonescore 2
                    // gives 90, and with tonescore 1 gives 10.
                    if(rResults.length()-1==j){

                        if(intonation==toneref){
                            intonation=90;
                        }else{
                            intonation=10;
                        }
                    }
                }
            }

            entity.overall=overall;
            entity.integrity=integrity;
            // An empty list becomes "无", the same text the entity uses by default.
            entity.missing=missing.equals("")?"无":missing;
            entity.repeat=repeat.equals("")?"无":repeat;
            entity.accuracy=accuracy;
            entity.intonation=intonation;

            entity.fluency=fluency;
            entity.speed=speed;
            entity.pause=pause;

            entity.continuity=continuity.equals("")?"无":continuity;
            entity.toneref=toneref;
            // intonation and tonescore both carry the same graded value.
            entity.tonescore=intonation;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return entity;

    }

    /**
     * Same flow as resultJson, but it reads "chn_char" and tracks no liaison, so continuity keeps
     * the entity default "无". The graded tone goes into both intonation and tonescore.
     */
    public static SentenceEntity cnResultJson(JSONObject json) {
        double overall=0.0;
        double integrity=0.0;
        String missing="";
        String repeat="";
        double accuracy=0.0;
        double fluency=0.0;
        double speed=0.0;
        int pause=0;
        int toneref=-999;
        int tonescore=-999;
        SentenceEntity entity = new SentenceEntity();

        try {

            if (json.has("result")) {
                JSONObject result=JSONUtils.getJsonObject(json, "result");

                overall = JSONUtils.getDouble(result, "overall");
                integrity = JSONUtils.getDouble(result, "integrity");
                accuracy = JSONUtils.getDouble(result, "accuracy");
                JSONObject fluencyJson = JSONUtils.getJsonObject(result, "fluency");
                fluency = JSONUtils.getInt(fluencyJson, "overall");
                pause = JSONUtils.getInt(fluencyJson, "pause");
                speed = JSONUtils.getInt(fluencyJson, "speed");

                JSONArray rResults=JSONUtils.getJsonArray(result, "details");

                for (int j = 0; j < rResults.length(); j++) {
                    JSONObject word = rResults.getJSONObject(j);

                    String wordStr = JSONUtils.getString(word, "chn_char");
                    int dpType = JSONUtils.getInt(word, "dp_type");

                    wordStr=wordStr.replace(".","").replace(",","");

                    if (dpType == 1) {
                        missing+=(missing.equals("")?"":", ")+wordStr;
                    }else if (dpType == 2) {
                        repeat+=(repeat.equals("")?"":", ")+wordStr;
                    }

                    JSONUtils.getInt(word, "is_pause");

                    toneref = JSONUtils.getInt(word, "toneref");
                    tonescore = JSONUtils.getInt(word, "tonescore");

                    if(rResults.length()-1==j){

                        // Same last-word grading as the English parser: a match with toneref gives
                        // 90, and anything else gives 10.
                        if(tonescore==toneref){
                            tonescore=90;
                        }else{
                            tonescore=10;
                        }
                    }
                }
            }

            entity.overall=overall;
            entity.integrity=integrity;
            entity.missing=missing.equals("")?"无":missing;
            entity.repeat=repeat.equals("")?"无":repeat;
            entity.accuracy=accuracy;
            entity.intonation=tonescore;

            entity.fluency=fluency;
            entity.speed=speed;
            entity.pause=pause;

            entity.toneref=toneref;
            entity.tonescore=tonescore;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return entity;

    }
}

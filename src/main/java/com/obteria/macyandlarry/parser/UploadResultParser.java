/*
 * Maps an upload answer's issuc, filename and msg fields onto a new UploadResultEntity.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.UploadResultEntity;

import org.json.JSONObject;

/**
 * Reads an upload answer {"issuc":1,"filename":"...","msg":"..."}. Null when the text is not such an object.
 */
public class UploadResultParser {

    public UploadResultEntity parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            UploadResultEntity entity = new UploadResultEntity();
            // A missing issuc reads as 0, and a missing filename or msg stays null, so a valid
            // object without these fields still yields an entity.
            entity.issuc = obj.optInt("issuc", 0);
            entity.filename = obj.optString("filename", null);
            entity.msg = obj.optString("msg", null);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

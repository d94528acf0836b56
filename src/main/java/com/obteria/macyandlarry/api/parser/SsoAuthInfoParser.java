/*
 * Reads the single sign-on answer into SSOAuthInfo by class rather than TypeToken, rejecting error
 * objects and null reads the same way JsonParser.parse does.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.utils.GsonUtil;

public class SsoAuthInfoParser implements IParser<SSOAuthInfo> {
    @Override
    public SSOAuthInfo parse(String json) throws DataParseError {
        JsonParser.checkError(json);
        SSOAuthInfo info = GsonUtil.fromJson(json, SSOAuthInfo.class);
        if (info == null) {
            throw new DataParseError("empty sso answer");
        }
        return info;
    }
}

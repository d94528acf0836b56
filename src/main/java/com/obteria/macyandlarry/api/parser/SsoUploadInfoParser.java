/*
 * Reads the upload answer into SSOUploadInfo with Gson alone, with no error check and no null
 * check, returning the read as is.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.utils.GsonUtil;

public class SsoUploadInfoParser implements IParser<SSOUploadInfo> {
    @Override
    public SSOUploadInfo parse(String json) throws DataParseError {
        return GsonUtil.fromJson(json, SSOUploadInfo.class);
    }
}

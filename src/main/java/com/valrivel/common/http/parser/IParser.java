package com.valrivel.common.http.parser;

import com.valrivel.common.exception.DataParseError;

/** Reads a server answer into T. */
public interface IParser<T> {
    /** The answer text as it is. */
    IParser<String> RAW = json -> json;

    T parse(String json) throws DataParseError;
}

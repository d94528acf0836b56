package com.valrivel.common.http.parser;

import com.valrivel.common.exception.DataParseError;

/** Reads a server answer into T. */
public interface IParser<T> {
    T parse(String json) throws DataParseError;
}

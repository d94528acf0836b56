package com.obteria.macyandlarry.entity;

/** The upload service's token answer. */
public class SSOUploadInfo {
    private String token;
}

/*
 * Holds a status code and message, both as public mutable strings.
 */
package com.renrirex.sgrydt.net;

public class BaseResponse {
    public String code;
    public String message;
}

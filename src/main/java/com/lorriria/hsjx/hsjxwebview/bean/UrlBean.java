/*
 * Gson target for the init-config reply; InitHttp reads only resUrl.
 */
package com.lorriria.hsjx.hsjxwebview.bean;

public class UrlBean{
    public String resUrl;
    public String status;
}

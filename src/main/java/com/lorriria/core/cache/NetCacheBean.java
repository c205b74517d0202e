/*
 * Holds a response body stream together with its headers; the constructor starts with an empty
 * header map.
 */
package com.lorriria.core.cache;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetCacheBean implements Serializable{
    public InputStream inputStream;
    public Map<String,String> headMap;

    public NetCacheBean(){
        headMap = new HashMap<>();
    }
}

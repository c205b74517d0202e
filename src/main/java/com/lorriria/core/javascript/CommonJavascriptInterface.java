/*
 * Contract for objects that supply the prefix string JavaScript uses when calling Java.
 */
package com.lorriria.core.javascript;

public interface CommonJavascriptInterface {

        /**
         * 设置js调用java接口的前缀字符串
         */
        public String getPrefix();

}

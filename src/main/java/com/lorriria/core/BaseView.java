/*
 * Defines how a view is given its presenter of the generic type T.
 */
package com.lorriria.core;

public interface BaseView<T> {

    void setPresenter(T presenter);

}

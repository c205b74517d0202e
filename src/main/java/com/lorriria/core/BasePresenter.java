/*
 * Defines the startup call that every presenter must provide.
 */
package com.lorriria.core;

public interface BasePresenter {

    void start();

}

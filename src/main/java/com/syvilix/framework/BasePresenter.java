/*
 * Empty marker interface for presenters that declares no methods.
 */
package com.syvilix.framework;

public interface BasePresenter {

}

/*
 * Empty marker interface for views that declares no methods.
 */
package com.syvilix.framework;

public interface BaseView {
}

// Stand-in for the Ezviz EZUIKit EZUIError: why a play attempt failed.
package com.ezvizuikit.open;

public class EZUIError {
    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }
}

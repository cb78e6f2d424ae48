// Stand-in for the QQ SDK's UiError: why a QQ call failed.
package com.tencent.tauth;

public class UiError {

    final int errorCode;
    final String errorMessage;

    UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "UiError " + errorCode + ": " + errorMessage;
    }
}

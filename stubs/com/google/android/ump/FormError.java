// Stand-in for the User Messaging Platform, which no registry here serves and which is not rebuilt:
// a form error and its message.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

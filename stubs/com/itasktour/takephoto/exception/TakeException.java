// Stand-in for the in-house takephoto library: why taking a photo failed.
package com.itasktour.takephoto.exception;

public class TakeException extends Exception {
    public TakeException(String message) {
        super(message);
    }
}

package com.torvatec.timetochurch;

public class $Precondition$Check {

    public $Precondition$Check() {
    }

    /**
     * Throws IllegalArgumentException when expression is false; a null errorMessage gives the
     * message "null".
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}

// STAND-IN for the Pollfish survey (ad) service's indicator Position.
package com.pollfish.builder;

public enum Position {
    MIDDLE_LEFT
}

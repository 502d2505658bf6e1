package com.a.a.a;

/**
 * Stand-in for the analytics event that the app sends when a purchase starts.
 */
public class p {

    @Override
    public String toString() {
        return "purchase started";
    }
}

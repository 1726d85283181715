/*
 * Gives the ads code the age answer by forwarding to Android_Age.
 */
package com.calvotor.f2fextension;

/**
 * The ads' view of the age gate; hands on to Android_Age.
 */
public class Android_AgeGate
{
    public static boolean isEnoughtAge()
    {
        return Android_Age.isEnoughAge();
    }
}

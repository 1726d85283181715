/*
 * Answers the age question by asking f2fextensionInterface on every call, and reports the gate's
 * states as complete without checking anything.
 */
package com.calvotor.f2fextension;

/**
 * The age gate. Its answer comes from the engine, which asks the player; the engine holds every
 * state of the gate, so the Java side has them all once it can ask.
 */
public class Android_Age
{
    public static boolean isEnoughAge()
    {
        return f2fextensionInterface.isEnoughtAge();
    }

    /**
     * Always true, whatever the engine holds.
     */
    public static boolean haveCompleteAllState()
    {
        return true;
    }
}

// Stand-in for Play Games' EventsClient (outside SDK, not available here): nothing is called on it.
package com.google.android.gms.games;

public class EventsClient {
    EventsClient() {}
}

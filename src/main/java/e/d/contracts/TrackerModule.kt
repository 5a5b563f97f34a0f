/*
 * Combines Marker and EventSink into one interface and declares nothing further.
 */
package e.d.contracts

import app.core.events.EventSink

interface TrackerModule : Marker, EventSink

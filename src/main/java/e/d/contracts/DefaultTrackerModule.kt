/*
 * Instantiable TrackerModule whose body is empty and which declares nothing of its own.
 */
package e.d.contracts

class DefaultTrackerModule : TrackerModule

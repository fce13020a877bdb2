/*
 * Declares no members, so a type implementing it gains no behaviour.
 */
package ru.aldevo.model;

public interface StopwatchMarker {
}

package ru.aldevo.model;

/**
 * One events group (table events_groups) as the events-groups list shows it: name, description
 * and the type that picks the group's icon outside pay variant 1 (0, 1 or 2).
 */
public class EventGroup {
    public int id;
    public String name;
    public String description;
    public int type;

    public EventGroup(int id, String name, String description, int type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
    }
}

/*
 * Declares the record data, display fields and minimum record interval a recordable item supplies.
 */
package com.mobile.maze.model;

public interface IRecordable {
    String getRecordString();
    String getRecordContentId();
    String getTitle();
    String getIconUrl();
    long getMinRecordInterval();
}

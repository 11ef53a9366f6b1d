package nl.belnotro.aeroweather.backup;

import java.io.Serializable;

/** The note of a station in a backup. */
public class NotesBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    public String icao;
    public String notes;
}

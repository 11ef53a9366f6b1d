package nl.belnotro.aeroweather.backup;

import java.io.Serializable;

/** A station's place in a group (a row of the group_station table) in a backup. */
public class StationBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String code;
    public int gid;
    public int sequence;
}

package nl.belnotro.aeroweather.backup;

import java.io.Serializable;

/** A group (a row of the groups table) in a backup. */
public class GroupBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public int orderBy;
    public String last_update;
    public int sequenceOrder;
}

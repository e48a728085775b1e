/*
 * Holds the table names, column names and SQL text that the database helper runs and reads from.
 * The helper executes the CREATE statements built here and reads rows by column position, so the
 * column order in each CREATE string fixes the cursor index each reader uses. The SELECT constants
 * fetch every column of a whole table with no filter.
 */
package com.lorvivio.droidgeyser.database_services;

public class ProductDbService {
    public static final String AREA_TABLE_NAME = "areatable";
    public static final String SCHEDULE_TABLE_NAME = "scheduletable";
    public static final String MAC_TABLE_NAME = "mactable";

    public static final String AREA_ID = "id";
    public static final String AREA_IMAGE_IN_BYTES = "imageinbytes";
    public static final String AREA_NAME = "name";
    public static final String HOME_WIFI = "homewifi";

    public static final String MAC_ID = "mac_id";
    public static final String IP_ADDRESS = "ip_address";
    public static final String DEVICE_NAME = "device_name";
    public static final String MODE = "mode";
    public static final String ISSELECTED = "isselected";
    public static final String IS_FAVOURITE = "isfavourite";
    public static final String DEVICE_TYPE = "devicetype";

    public static final String SCHEDULE_ID = "scheduleid";
    public static final String SCHEDULE_DURATION = "scheduleduration";
    public static final String SCHEDULE_TEMPERATURE = "scheduletemp";
    public static final String SCHEDULE_START_TIME = "scheduletstarttime";
    public static final String SCHEDULE_DAY = "scheduleday";
    public static final String SCHEDULE_DATA = "data";
    public static final String POSITION = "position";

    /**
     * Whole-table reads with no WHERE clause; callers index the result columns by position, not by
     * name.
     */
    public static final String SELECTAREATABLEQUERY = "SELECT * FROM " + AREA_TABLE_NAME;
    public static final String SELECTMACIDQUERY = "SELECT * FROM " + MAC_TABLE_NAME;
    public static final String SELECTSCHEDULEQUERY = "SELECT * FROM " + SCHEDULE_TABLE_NAME;

    //create area table
    public static String createAreaTable() {


        // IF NOT EXISTS turns the statement into a no-op when the table is already there. The
        // order id, name, image, selected is the order readers rely on as indexes 0 to 3.
        return "CREATE TABLE IF NOT EXISTS " + AREA_TABLE_NAME + "("
                + AREA_ID + " VARCHAR primary key, "
                + AREA_NAME + " VARCHAR , "
                + AREA_IMAGE_IN_BYTES + " TYPE_BLOB, "
                + ISSELECTED + " INTEGER);";
    }

    //create mac table
    public static String createMacTable() {
        // Column order name, mac_id, ip_address, mode, area id, isfavourite, homewifi, devicetype
        // maps to cursor indexes 0 to 7 in the readers. mac_id is the key, so a second insert with
        // the same MAC adds no row.
        return "CREATE TABLE IF NOT EXISTS " + MAC_TABLE_NAME + "("
                + DEVICE_NAME + " VARCHAR, "
                + MAC_ID + " VARCHAR primary key, "
                + IP_ADDRESS + " VARCHAR, "
                + MODE + " VARCHAR, "
                + AREA_ID + " VARCHAR, "
                + IS_FAVOURITE + " INTEGER, "
                + HOME_WIFI + " VARCHAR, "
                + DEVICE_TYPE + " VARCHAR);";

    }

    //create schedule table
    public static String createScheduleTable() {
        // The composite key on MAC and data lets one device hold many schedule entries, but never
        // the same data twice.
        return "CREATE TABLE IF NOT EXISTS " + SCHEDULE_TABLE_NAME + "("
                + MAC_ID + " VARCHAR , "
                + SCHEDULE_DATA + " VARCHAR,"
                + POSITION + " INTEGER, PRIMARY KEY(" + MAC_ID + "," + SCHEDULE_DATA + "));";

    }
}

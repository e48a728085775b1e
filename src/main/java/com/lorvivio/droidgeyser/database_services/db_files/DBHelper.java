/*
 * Stores and queries the app's SQLite data: devices, the areas they are placed in, and schedules.
 * As a SQLiteOpenHelper it creates the tables on first open and seeds nine areas. Each public
 * method opens the writable database, runs one insert, update, delete or query, and closes it. The
 * update and delete methods then reread and return a list, so callers get the current state
 * without a second call. Readers map cursor columns by position, so they depend on the column
 * order in the CREATE statements.
 */
package com.lorvivio.droidgeyser.database_services.db_files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvivio.droidgeyser.App;
import com.lorvivio.droidgeyser.database_services.ProductDbService;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising the version makes existing installs go through onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "GEYSER";
    /**
     * Columns of the local schedule table, which is separate from the schedule table defined in
     * ProductDbService.
     */
    private static final String TABLE_SCHEDULE = "SCHEDULES";
    private static final String TEMPERATURE = "temperature";
    private static final String FROMTIME = "fromTime";
    private static final String TO_TIME = "toTime";
    private static final String DAYS = "days";

    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null.
     */
    private Context context;
    private static final String TAG = "DBHelper";

    /**
     * Takes the application-wide context from App, so the helper can be built where no Context is
     * at hand.
     */
    public DBHelper() {
        super(App.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, inside the open call, so it must use
     * the db passed in. Calling getWritableDatabase here would reopen the database recursively and
     * throw.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(ProductDbService.createMacTable());
        db.execSQL(ProductDbService.createAreaTable());
        // The table addSchedule writes to, with the columns it fills.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE + "(" + DAYS + " VARCHAR, "
                + FROMTIME + " VARCHAR, " + TO_TIME + " VARCHAR, " + TEMPERATURE + " VARCHAR);");

        // Seeds ids 1 to 9, with only "Default Area" marked selected. A fresh install therefore
        // lists nine areas with one selected, and getNewAreaId returns 10.
        storeAreasToDb(1, "Default Area", db, true);
        storeAreasToDb(2, "Living Room", db, false);
        storeAreasToDb(3, "Bed Room", db, false);
        storeAreasToDb(4, "Kitchen", db, false);
        storeAreasToDb(5, "Bath Room", db, false);
        storeAreasToDb(6, "Balcony", db, false);
        storeAreasToDb(7, "Parking", db, false);
        storeAreasToDb(8, "Lobby", db, false);
        storeAreasToDb(9, "Terrace", db, false);

    }

    /**
     * Nothing runs here, so a version change leaves the existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts one row into the local schedule table, storing all four values as the text given.
     */
    public void addSchedule(String days, String fromTime, String toTime, String temperature) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DAYS, days);
        values.put(FROMTIME, fromTime);
        values.put(TO_TIME, toTime);
        values.put(TEMPERATURE, temperature);


        database.insert(TABLE_SCHEDULE, null, values);
        database.close();
    }


    /**
     * Inserts a device row keyed by MAC; if that MAC already exists the old row stays and the
     * update methods are the way to change it. areaId and isfavourite are stored as integers, and
     * a favourite value of 0 reads back as false while anything else reads as true.
     */
    public void storeMacIdToDb(String deviceName, String macId,
                               String ipAddress, String mode, int areaId, int isfavourite, String homewifi, String deviceType) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ProductDbService.DEVICE_NAME, deviceName); // device_name String
        values.put(ProductDbService.MAC_ID, macId); // mac_id String
        values.put(ProductDbService.IP_ADDRESS, ipAddress); // ipAddress String
        values.put(ProductDbService.MODE, mode); // mode String
        values.put(ProductDbService.AREA_ID, areaId); // areaId int
        values.put(ProductDbService.IS_FAVOURITE, isfavourite); // isfavourite int
        values.put(ProductDbService.HOME_WIFI, homewifi); // homewifi String
        values.put(ProductDbService.DEVICE_TYPE, deviceType); // deviceType String

        database.insert(ProductDbService.MAC_TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Reads every device row and maps columns 0 to 6 by position: name, MAC, IP, mode, area id,
     * favourite as nonzero, home Wi-Fi. devicetype at index 7 is not passed here, unlike
     * getDeviceByMacid and getDeviceInArea. Returns an empty list when the table is empty.
     */
    public ArrayList<Device> getDevices() {
        ArrayList<Device> devices = new ArrayList<Device>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(ProductDbService.SELECTMACIDQUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Device device;
                device = new Device(cursor.getString(0)
                        , cursor.getString(1)
                        , cursor.getString(2)
                        , cursor.getString(3)
                        , cursor.getInt(4)
                        , cursor.getInt(5) != 0
                        , cursor.getString(6));

                devices.add(device);
                // Verbose log of each raw column per row; indexes 4 and 5 are read as ints.
                Log.v(TAG,"  cursor.getString(0) : "+cursor.getString(0));
                Log.v(TAG,"  cursor.getString(1) : "+cursor.getString(1));
                Log.v(TAG,"  cursor.getString(2) : "+cursor.getString(2));
                Log.v(TAG,"  cursor.getString(3) : "+cursor.getString(3));
                Log.v(TAG,"  cursor.getString(4) : "+cursor.getInt(4));
                Log.v(TAG,"  cursor.getString(5) : "+cursor.getInt(5));
                Log.v(TAG,"  cursor.getString(6) : "+cursor.getString(6));


            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return devices;
    }

    /**
     * Renames the row whose MAC matches, and a MAC with no row changes nothing. The returned list
     * is the full device list, reread after the update.
     */
    public ArrayList<Device> updateDeviceName(String macId, String newDeviceName) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.DEVICE_NAME, newDeviceName);
        database.update(ProductDbService.MAC_TABLE_NAME, values,
                ProductDbService.MAC_ID + " = ?", new String[]{macId});
        ArrayList<Device> devices = getDevices();
        database.close();
        return devices;
    }

    /**
     * Moves a device to another area id, so getDeviceInArea then finds it under the new id.
     */
    public ArrayList<Device> updateDeviceArea(String macId, int areaId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.AREA_ID, areaId);
        database.update(ProductDbService.MAC_TABLE_NAME, values,
                ProductDbService.MAC_ID + " = ?", new String[]{macId});
        ArrayList<Device> devices = getDevices();
        database.close();
        return devices;
    }

    /**
     * Writes the flag but returns only devices whose flag is 1, so after setting 0 the device
     * drops out of the returned list.
     */
    public ArrayList<Device> setToFavourite(String macId, int isFavourite) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.IS_FAVOURITE, isFavourite);
        database.update(ProductDbService.MAC_TABLE_NAME, values,
                ProductDbService.MAC_ID + " = ?", new String[]{macId});
        ArrayList<Device> devices = getFavouriteDevices(1);
        database.close();
        return devices;
    }

    /**
     * Updates only mode and IP; name, area, favourite and home Wi-Fi keep their stored values.
     */
    public ArrayList<Device> updateMacId(String macId, String newIpAddress, String mode) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.MODE, mode);
        values.put(ProductDbService.IP_ADDRESS, newIpAddress);
        database.update(ProductDbService.MAC_TABLE_NAME, values,
                ProductDbService.MAC_ID + " = ?", new String[]{macId});

        ArrayList<Device> devices = getDevices();
        database.close();
        return devices;
    }

    /**
     * Works like updateMacId but also stores the home network SSID. The list is read after the
     * first connection is closed and a new one is opened.
     */
    public ArrayList<Device> updateMacIdAfterConfigure(String macId, String newIpAddress, String mode, String homeSSID) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.MODE, mode);
        values.put(ProductDbService.IP_ADDRESS, newIpAddress);
        values.put(ProductDbService.HOME_WIFI, homeSSID);
        database.update(ProductDbService.MAC_TABLE_NAME, values,
                ProductDbService.MAC_ID + " = ?", new String[]{macId});
        database.close();
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Device> devices = getDevices();
        db.close();
        return devices;
    }

    /**
     * Deletes at most one row because MAC is the primary key, then returns the remaining devices.
     */
    public ArrayList<Device> deleteDevice(String macId) {
        SQLiteDatabase database = this.getWritableDatabase();

        database.delete(ProductDbService.MAC_TABLE_NAME, ProductDbService.MAC_ID + " = ?",
                new String[]{macId});
        ArrayList<Device> devices = getDevices();
        database.close();
        return devices;

    }

    /**
     * The int is bound as text, so 1 becomes "1". The INTEGER affinity of isfavourite converts it
     * for the comparison, so rows stored as 1 match.
     */
    public ArrayList<Device> getFavouriteDevices(int isFavourite) {
        ArrayList<Device> devices = new ArrayList<Device>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + ProductDbService.MAC_TABLE_NAME + " WHERE " +
                ProductDbService.IS_FAVOURITE + "=?", new String[]{isFavourite + ""});

        if (cursor.moveToFirst()) {
            do {
                Device device;
                device = new Device(cursor.getString(0)
                        , cursor.getString(1)
                        , cursor.getString(2)
                        , cursor.getString(3)
                        , cursor.getInt(4)
                        , cursor.getInt(5) != 0
                        , cursor.getString(6));
                devices.add(device);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return devices;
    }

    /**
     * Returns null when no row has this MAC; at most one row can match because MAC is the key.
     * Unlike getDevices, it also reads devicetype from column 7.
     */
    public Device getDeviceByMacid(String macId) {
        Device device = null;
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM " + ProductDbService.MAC_TABLE_NAME + " WHERE " +
                ProductDbService.MAC_ID + "=?", new String[]{macId + ""});

        if (cursor.moveToFirst()) {
            do {

                device = new Device(cursor.getString(0)
                        , cursor.getString(1)
                        , cursor.getString(2)
                        , cursor.getString(3)
                        , cursor.getInt(4)
                        , cursor.getInt(5) != 0
                        , cursor.getString(6),cursor.getString(7));


            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return device;
    }
    /**
     * Binds the area id as text, which matches the VARCHAR area id column: the int that
     * storeMacIdToDb wrote is kept there as text, so 3 is compared as "3". Returns an empty list
     * for an area with no devices.
     */
    public ArrayList<Device> getDeviceInArea(int areaId) {
        ArrayList<Device> devices = new ArrayList<Device>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + ProductDbService.MAC_TABLE_NAME + " WHERE " +
                ProductDbService.AREA_ID + "=?", new String[]{areaId + ""});

        if (cursor.moveToFirst()) {
            do {
                Device device;
                device = new Device(cursor.getString(0)
                        , cursor.getString(1)
                        , cursor.getString(2)
                        , cursor.getString(3)
                        , cursor.getInt(4)
                        , cursor.getInt(5) != 0
                        , cursor.getString(6),cursor.getString(7));
                devices.add(device);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return devices;
    }


    /**
     * Seeding helper used only from onCreate. It writes through the db handed in and does not
     * close it, because the open helper owns that connection during creation. The image column is
     * left null.
     */
    private void storeAreasToDb(int id, String areaName, SQLiteDatabase db, boolean isSelected) {
        ContentValues values = new ContentValues();

        values.put(ProductDbService.AREA_ID, id); // id
        values.put(ProductDbService.AREA_NAME, areaName); // area
        values.put(ProductDbService.ISSELECTED, isSelected ? 1 : 0);

        db.insert(ProductDbService.AREA_TABLE_NAME, null, values);
    }

    /**
     * New areas are never selected, and the id comes from the caller. A duplicate id makes the
     * insert fail, so the returned list of all areas comes back without the new one.
     */
    public ArrayList<Area> storeAreaToDb(Area area) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ProductDbService.AREA_ID, area.getAreaId()); // id
        values.put(ProductDbService.AREA_NAME, area.getAreaName()); // area
        values.put(ProductDbService.ISSELECTED, 0);
        values.put(ProductDbService.AREA_IMAGE_IN_BYTES, area.getAreaImage()); // image bytes

        database.insert(ProductDbService.AREA_TABLE_NAME, null, values);
        database.close();
        return getAreas();
    }

    /**
     * Replaces the name and image of the area whose id matches the string, and leaves the
     * selection flag as it is.
     */
    public ArrayList<Area> updateArea(String areaId, String areaName, byte[] areaImage) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.AREA_NAME, areaName);
        values.put(ProductDbService.AREA_IMAGE_IN_BYTES, areaImage);

        database.update(ProductDbService.AREA_TABLE_NAME, values, ProductDbService.AREA_ID + " = ?",
                new String[]{areaId});
        database.close();
        return getAreas();
    }
    /**
     * Same update, keyed by the Area's own id turned into text for the bind.
     */
    public ArrayList<Area> updateArea(Area area) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProductDbService.AREA_NAME, area.getAreaName());
        values.put(ProductDbService.AREA_IMAGE_IN_BYTES, area.getAreaImage());

        database.update(ProductDbService.AREA_TABLE_NAME, values, ProductDbService.AREA_ID + " = ?",
                new String[] {area.getAreaId()+""});
        database.close();
        return getAreas();
    }
    /**
     * Returns an Area from the no-argument constructor when no row matches, never null. Columns
     * are read as id, name, image, selected, and only 1 counts as selected.
     */
    public Area getArea(int areaId)
    {
        Area area =new Area();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + ProductDbService.AREA_TABLE_NAME
                + " WHERE " + ProductDbService.AREA_ID + "=?", new String[]{areaId + ""});
        if (cursor.moveToFirst()) {
            do {
                area = new Area(cursor.getInt(0), cursor.getString(1)
                        , cursor.getBlob(2), (cursor.getInt(3) == 1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return area;
    }
    /**
     * Returns one more than the largest stored id, not the row count: ids 1, 2, 5 give 6, and an
     * empty table gives 1. The lock on this covers only this computation, not the insert that
     * later uses the id.
     */
    public int getNewAreaId()
    {
        synchronized(this)
        {
            List<Area> areaList = getAreas();
            int newAreaId = 0;
            for(int i = 0; i < areaList.size(); i++)
                newAreaId = Math.max(newAreaId, areaList.get(i).getAreaId());
            return newAreaId+1;
        }
    }
    /**
     * Reads all areas in table order with the same column mapping as getArea; the area write
     * methods use it to return the current list.
     */
    public ArrayList<Area> getAreas() {
        ArrayList<Area> areas = new ArrayList<Area>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(ProductDbService.SELECTAREATABLEQUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Area area = new Area(cursor.getInt(0)
                        , cursor.getString(1)
                        , cursor.getBlob(2)
                        , (cursor.getInt(3) == 1));
                areas.add(area);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return areas;
    }

    /**
     * Returns true when at least one row was deleted. A missing id, or an SQLException (which is
     * logged), gives false. Devices that still hold this area id keep it.
     */
    public boolean removeAreaByAreaId(int areaId) {
        SQLiteDatabase database = this.getWritableDatabase();

        long status = 0;
        try
        {
            status = database.delete(ProductDbService.AREA_TABLE_NAME, ProductDbService.AREA_ID + " = ?",
                    new String[]{String.valueOf(areaId)});
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        database.close();
        return status > 0;
    }
}

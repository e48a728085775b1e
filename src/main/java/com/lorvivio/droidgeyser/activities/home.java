/*
 * Runs the main screen of the geyser app. It loads areas and devices from DBHelper into the static
 * lists in ConstantUtils, shows them in two RecyclerViews, and wires the drawer, area, add-geyser,
 * photo and logout actions. On create, checkConfig uploads each device whose MAC ID is not yet
 * flagged in the default SharedPreferences. getConfigs then downloads the server list, rewrites
 * the local database to match it and calls normalizeConfig, which marks each device station_mode
 * or Cloud by the phone's current Wi-Fi and rebuilds the static devicesAdapter. The static
 * TcpSocketConnection.socket is closed before leaving for setup, reload or exit, and on destroy.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.AreaAdapterForListView;
import com.lorvivio.droidgeyser.adapter.DevicesAdapter;
import com.lorvivio.droidgeyser.adapter.NavDrawerListAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.helper.Misc;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.model.MyDrawerLayout;
import com.lorvivio.droidgeyser.model.NavDrawerItem;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.LogoutRequest;
import com.lorvivio.droidgeyser.rest.LogoutResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;
import com.lorvivio.droidgeyser.utils.AreaBottomDialog;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.ServiceForUDP;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class home extends AppCompatActivity {

    private RecyclerView recyclerDevices, recyclerAreas;
    private AreaAdapterForListView areaAdapter;
    private NavDrawerListAdapter adapter;
    private FloatingActionButton areaOptionButton;
    private String[] navMenuTitles;

    private TypedArray navMenuIcons;
    private ListView mDrawerList;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private MyDrawerLayout mDrawerLayout;
    private RelativeLayout layoutImageDrawer;
    private ImageView  imageDrawer;
    private TextView textAddEditArea, versionTextView, textListview, textFavourites;

    /**
     * Set to this activity in onCreate and used as the Context for intents, dialogs, toasts and
     * DBHelper inside listeners and network callbacks.
     */
    private AppCompatActivity context;
    private String TAG = home.class.getSimpleName();
    /**
     * Counts back presses since the last onResume or cancelled exit dialog: 1 shows a toast, 2
     * opens the exit dialog, and higher values do nothing until it is reset.
     */
    private int backPressValue = 0;
    private WifiManager wifiManager;
    private SharedPreferences mPref;
    private ApiServices mApiServices;
    private ProgressDialog mProgress;
    private boolean isFromConfigure;
    private ProgressBar progressBar;
    private LocationManager locationManager;
    private DBHelper dbHelper;
    public boolean isDiaLogShowing;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    public static boolean isRefresh = false;
    private boolean isFromUdp;

    @BindView(R.id.profile_pic_box_id)
    public RelativeLayout mProfilePicBoxId;
    /**
     * Holds the file made by getImageFile so onActivityResult can decode the photo the camera
     * wrote there; it stays null if creating the file fails.
     */
    private File imageFile = null;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int REQUEST_TAKE_PHOTO = 1;
    /**
     * Static, so it outlives this activity and other code can reach it; it is null until
     * normalizeConfig first runs.
     */
    public static DevicesAdapter devicesAdapter;

    /**
     * Sets up views, loads the database lists, wires the click handlers and the drawer, then
     * starts the sync in checkConfig. An intent with the Exit me extra set true finishes the
     * activity right after the layout is set, before any binding or loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.home_page);
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }
        ButterKnife.bind(this);
        context = this;
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token came back, never its value.
        Log.i(">>>Check", "Token----" + (fcmToken != null ? "received" : "null"));

        mProgress = new ProgressDialog(this);
        layoutImageDrawer = findViewById(R.id.layout_image_drawer);
        recyclerDevices = findViewById(R.id.recycler_devices);
        recyclerAreas = findViewById(R.id.recycler_areas);
        textAddEditArea = findViewById(R.id.text_add_edit_area);
        areaOptionButton = findViewById(R.id.area_options_button);
        progressBar = findViewById(R.id.progressBar2);
        textFavourites = findViewById(R.id.text_favourites);
        textListview = findViewById(R.id.text_listview);
        imageDrawer = findViewById(R.id.image_drawer);
        versionTextView = findViewById(R.id.version_textView);
        versionTextView.setText("Version : 1.1");
        // Both extras default to false when the intent does not carry them.
        isFromUdp = getIntent().getBooleanExtra("isudp", false);
        Log.i(">>>home", "isFromUdp" + isFromUdp);
        isFromConfigure = getIntent().getBooleanExtra("isconfigure", false);

        dbHelper = new DBHelper(context);
        // Other screens share these static lists; the area adapter is built on the list now held
        // in ConstantUtils.allArea.
        ConstantUtils.devices = dbHelper.getDevices();
        ConstantUtils.allArea = dbHelper.getAreas();
        areaAdapter = new AreaAdapterForListView(context, ConstantUtils.allArea);
        recyclerAreas.setLayoutManager(new LinearLayoutManager(this));
        recyclerAreas.setAdapter(areaAdapter);
        mApiServices = new RestClient().getApiService();
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Lifts all StrictMode thread checks for the main thread, so disk or network calls made on
        // it are neither flagged nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        textListview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ListViewActivity.class));
            }
        });
        textFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FavouriteListActivity.class));
            }
        });

        textAddEditArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrEditAreaOptionPopup();
            }
        });

        areaOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared TCP socket is closed before setup. Wi-Fi is checked first, and
                // location is checked only when Wi-Fi is on. With location off, showLocationDialog
                // sets a flag that onResume uses to go on to AddNewGeyserActivity.
                if (TcpSocketConnection.socket != null) {
                    try {
                        TcpSocketConnection.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (checkWifiEnabled()) {
                    if (checkLocationEnabled()) {
                        startActivity(new Intent(context, AddNewGeyserActivity.class));
                        finish();
                    } else {
                        showLocationDialog();
                    }
                }
            }
        });
        navigationMenu();

        // Uploads the devices not yet synced, then downloads the configs.
        checkConfig();

    }

    /**
     * Only the GPS provider counts, so a phone with network-based location alone returns false.
     */
    private boolean checkLocationEnabled() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Set when the user is sent toward location settings, so onResume retries the add-geyser step
     * once on return.
     */
    boolean isLocationEnableSettings = false;

    /**
     * OK opens the system location settings. Cancel only closes the dialog and leaves the flag set
     * until the next onResume clears it.
     */
    private void showLocationDialog() {
        isLocationEnableSettings = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.notenable_location);
        alertDialog.setMessage(R.string.please_enable_location);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, null);
        final AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Uploads only when a token is saved, a connection exists and there is at least one local
     * device; otherwise it may show a toast and then falls through to getConfigs. For each local
     * device, an already-flagged MAC ID calls getConfigs at once, while an unflagged one is
     * uploaded and getConfigs runs from the response handler. With three devices of which one is
     * unflagged, getConfigs starts twice right away and once more after the upload answers.
     */
    private void checkConfig() {
        final String token = mPref.getString("token", null);
        if (dbHelper != null && token != null) {
            if (CheckWifiAndMobileData.IsConnected(context)) {
                final ArrayList<Device> localDevices = dbHelper.getDevices();
                if (localDevices.size() > 0) {
                    for (int i = 0; i < localDevices.size(); i++) {
                        final Device mDevice = localDevices.get(i);
                        final String ssid = mDevice.getHomeWifi();
                        final String macId = mDevice.getMacId();
                        final String deviceName = mDevice.getName();
                        // Same version string that getConfigs sends as ver.
                        final String version = "808";

                        // Upload only devices whose configuration has not been synced yet
                        if (!mPref.getBoolean(macId, false)) {

                            // Each unflagged device goes out in its own request that carries a
                            // one-item config list.
                            final AddConfigRequest configRequest = new AddConfigRequest();
                            GeyserConfig config = new GeyserConfig();
                            List<GeyserConfig> configs = new ArrayList<GeyserConfig>();
                            // The area id field carries the stored IP address, which the
                            // download reads back as such.
                            config.setAreaId(mDevice.getIpAddress());
                            config.setDeviceName(deviceName);
                            config.setMacId(macId);
                            config.setSsid(ssid);
                            configRequest.setToken(token);
                            configRequest.setVer(version);
                            configs.add(config);
                            configRequest.setConfig(configs);
                            showProgress();
                            // The request runs on a new thread and both handlers run on the main
                            // thread, so they can touch views and show dialogs.
                            mApiServices.uploadConfig(configRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonObject>() {
                                @Override
                                public void call(JsonObject response) {
                                    if (mProgress != null) {
                                        hideProgress();
                                    }
                                    String message = response.get("message").getAsString();
                                    // Both success and an already-exists reply mean the server
                                    // holds this MAC ID, so it is flagged in preferences and never
                                    // uploaded again.
                                    if (message.equalsIgnoreCase("success") || message.equalsIgnoreCase("Geyser already exists")) {
                                        mPref.edit().putBoolean(macId, true).apply();
                                        Toast.makeText(home.this, R.string.config_success, Toast.LENGTH_SHORT).show();
                                        getConfigs();
                                    } else {
                                        // Retry reruns the whole checkConfig, which uploads every
                                        // still-unflagged device again; Try later skips straight
                                        // to the download.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(home.this);
                                        builder.setMessage(R.string.configuration_error)
                                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        checkConfig();
                                                    }
                                                })
                                                .setNegativeButton(R.string.try_again_later, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        getConfigs();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (mProgress != null) {
                                        hideProgress();
                                    }
                                    // A network or parse failure offers the same choice as a
                                    // rejected reply, but here Try later also shows a
                                    // config_failed toast.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(home.this);
                                    builder.setMessage(R.string.configuration_error)
                                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    checkConfig();
                                                }
                                            })
                                            .setNegativeButton(R.string.try_again_later, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Toast.makeText(context, R.string.config_failed, Toast.LENGTH_SHORT).show();
                                                    getConfigs();
                                                }
                                            })
                                            .show();
                                    throwable.printStackTrace();
                                }
                            });
                        }else {
                            getConfigs();
                        }

                    }
                } else {
                    getConfigs();
                }
            } else {
                // When offline nothing is uploaded. getConfigs still runs, finds no connection and
                // only rebuilds the list from the database.
                Toast.makeText(home.this, R.string.problem_configuring, Toast.LENGTH_SHORT).show();
                getConfigs();
            }
        }else {
            // Reached when no token is saved. getConfigs then shows the internet toast and
            // rebuilds the list locally.
            Toast.makeText(home.this, R.string.problem_configuring, Toast.LENGTH_SHORT).show();
            getConfigs();
        }


    }

    /**
     * Downloads the account's device list and makes the local database match it. Each listed MAC
     * ID is updated or inserted and flagged as synced, and each local device that is not listed is
     * deleted. normalizeConfig runs right after the request is sent, showing the current database
     * at once, and runs again when a reply arrives. On a failed request only the progress bar is
     * hidden.
     */
    private void getConfigs(){
        final String token = mPref.getString("token", null);
        if (token != null) {
            if (CheckWifiAndMobileData.IsConnected(context)) {
                showProgress();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", token);
                jsonObject.addProperty("ver", "808");
                mApiServices.downloadConfig(jsonObject).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddConfigRequest>() {
                    @Override
                    public void call(AddConfigRequest result) {
                        if (mProgress != null) {
                            hideProgress();
                        }
                        if (result != null) {
                            List<GeyserConfig> resultList = result.getConfig();
                            // A non-empty list replaces the contents of ConstantUtils.devices; an
                            // empty or missing list is treated as an account with no devices.
                            if (resultList != null && resultList.size() != 0) {
                                if (ConstantUtils.devices != null && ConstantUtils.devices.size() != 0) {
                                    ConstantUtils.devices.clear();
                                }
                                for (int i = 0; i < resultList.size(); i++) {
                                    GeyserConfig config = resultList.get(i);
                                    if (config != null) {
                                        // The area id field holds the IP address, matching what
                                        // checkConfig uploads.
                                        String configIpAddress = config.getAreaId();
                                        String deviceName = config.getDeviceName();
                                        String macId = config.getMacId();
                                        String ssid = config.getSsid();
                                        Device device = new Device();
                                        // Devices built here always start in area 0, not favourite
                                        // and in Cloud mode.
                                        device.setAreaId(0);
                                        device.setFavourite(false);
                                        device.setHomeWifi(ssid);
                                        device.setIpAddress(configIpAddress);
                                        device.setMode("Cloud");
                                        device.setName(deviceName);
                                        device.setMacId(macId);
                                        ConstantUtils.devices.add(device);
                                        // A known MAC ID keeps the IP address already stored
                                        // locally and is updated with the new SSID; an unknown one
                                        // is stored with the downloaded address.
                                        Device existingDevice = dbHelper.getDeviceByMacid(macId);
                                        if (existingDevice != null) {
                                            String ipAddress = existingDevice.getIpAddress();
                                            dbHelper.updateMacIdAfterConfigure(macId, ipAddress, "station_mode", ssid);
                                        } else {
                                            dbHelper.storeMacIdToDb(deviceName, macId, device.getIpAddress(), "station_mode", 0, 0, ssid, "LorvivioAdoniaPlusGeyser");
                                        }
                                        // A downloaded device is already in the cloud, so checkConfig never uploads it
                                        mPref.edit().putBoolean(macId, true).apply();
                                    }
                                }
                                // Remove local devices that are no longer in the downloaded configuration
                                List<Device> localDevices = dbHelper.getDevices();
                                // Compares every local MAC ID against every downloaded one. With 5
                                // local and 4 downloaded devices that is up to 20 comparisons, and
                                // each local device left unmatched is deleted.
                                for (int i = 0; i < localDevices.size(); i++) {
                                    boolean isPresent = false;
                                    for (int j = 0; j < resultList.size(); j++) {
                                        if (localDevices.get(i).getMacId().equals(resultList.get(j).getMacId())) {
                                            isPresent = true;
                                            break;
                                        }
                                    }
                                    if (!isPresent) {
                                        dbHelper.deleteDevice(localDevices.get(i).getMacId());
                                    }
                                }

                                normalizeConfig();
                            } else {
                                // An empty download list deletes every local device, so the screen
                                // then shows none.
                                List<Device> localDevices = dbHelper.getDevices();
                                for (int i = 0; i < localDevices.size(); i++) {
                                    dbHelper.deleteDevice(localDevices.get(i).getMacId());
                                }
                                Toast.makeText(home.this, R.string.no_new_config, Toast.LENGTH_SHORT).show();
                                normalizeConfig();
                            }
                        } else {
                            // A null body leaves the database untouched and only refreshes the
                            // list.
                            Toast.makeText(home.this, R.string.no_new_config, Toast.LENGTH_SHORT).show();
                            normalizeConfig();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mProgress != null) {
                            hideProgress();
                        }
                        throwable.printStackTrace();
                    }
                });
                normalizeConfig();

            } else {
                // With no connection the list is rebuilt from the database without a download.
                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                normalizeConfig();
            }
        }else {
            Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            normalizeConfig();
        }
    }

    /**
     * Returns true only when Wi-Fi is on and the current SSID, with its quotes removed, contains
     * the given one or is contained in it. For example, a connection reported as "Home" becomes
     * Home, and a stored SSID of Home_5G contains it, so the result is true. A null or empty SSID
     * gives false.
     */
    public boolean checkWifiConnection(String ssid) {
        if(wifiManager == null){
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        boolean ssidFound = false;
        if(ssid != null && ssid.length() != 0) {
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) {
                    String currentWIFISsid = wifiManager.getConnectionInfo().getSSID();
                    String currentSsid = currentWIFISsid.replace("\"", "");
                    ssidFound = currentSsid.contains(ssid) || ssid.contains(currentSsid);
                }
            }
        }
        return ssidFound;
    }

    /**
     * Rebuilds ConstantUtils.devicesToDisplay from the database on every call, so changes made by
     * getConfigs show up. The mode set here lives only on these display objects and is not written
     * back to the database.
     */
    private void normalizeConfig(){
        ConstantUtils.devicesToDisplay.clear();
        List<Device> localdevices = dbHelper.getDevices();
        for(Device device : localdevices){
            String homeSsid = device.getHomeWifi();
            boolean ssidFound = checkWifiConnection(homeSsid);
            if (ssidFound) {
                device.setMode("station_mode");
            }else {
                device.setMode("Cloud");
            }
            ConstantUtils.devicesToDisplay.add(device);
        }
        // A new adapter is created on every call and stored in the static field. onResume and
        // refreshDeviceList() only refresh whichever adapter was assigned last.
        devicesAdapter = new DevicesAdapter(context, ConstantUtils.devicesToDisplay);
        recyclerDevices.setLayoutManager(new LinearLayoutManager(this));
        recyclerDevices.setAdapter(devicesAdapter);
    }

    private void navigationMenu() {

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);
        mDrawerList.setHeaderDividersEnabled(false);
        mDrawerList.setFooterDividersEnabled(false);

        mDrawerLayout.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Multiplication comes before division in integer arithmetic, so a measured width of 1000
        // gives 1000 * 20 / 100 = 200. The height line keeps the measured height unchanged.
        int widthsmall = mDrawerLayout.getMeasuredWidth() * 20 / 100;
        int height = mDrawerLayout.getMeasuredHeight() * 100 / 100;

        mDrawerLayout.getLayoutParams().height = height;
        mDrawerLayout.getLayoutParams().width = widthsmall;

        // R.array.nav must hold at least five titles, since indexes 0 to 4 are read. The icons
        // come from fixed drawables here.
        navMenuTitles = getResources().getStringArray(R.array.nav);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navDrawerItems = new ArrayList<NavDrawerItem>();
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], R.drawable.ic_home_black_36dp));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], R.drawable.geyser_black));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], R.drawable.geyser_black));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], R.drawable.ic_help_outline_black_24dp));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], R.drawable.logout));
        navMenuIcons.recycle();

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The header view becomes list position 0, which moves every menu item's position up by
        // one in SlideMenuClickListener.
        View headerview = inflater.inflate(R.layout.nav_header, null);
        mDrawerList.addHeaderView(headerview);

        mDrawerList.setAdapter(adapter);

        // Both views open the drawer for the list's parent, which must be a ConstraintLayout for
        // the cast to hold.
        layoutImageDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer((ConstraintLayout) mDrawerList.getParent());
            }
        });

        imageDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer((ConstraintLayout) mDrawerList.getParent());
            }
        });

    }


    /**
     * Resets the back-press counter so the next back press starts again from the tap-again toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        backPressValue = 0;
        // On return from location settings the flag is cleared first, so this retry happens once.
        // If GPS is now on, the add-geyser flow opens; otherwise the user stays here.
        if(isLocationEnableSettings){
            isLocationEnableSettings = false;
            if(checkLocationEnabled()){
                startActivity(new Intent(context, AddNewGeyserActivity.class));
                finish();
            }
        }

        // Refreshes whichever adapter the static field holds.
        if (devicesAdapter != null) {
            devicesAdapter.notifyDataSetChanged();
        }

        // When the geyser screen left its UDP service intent set, ServiceForUDP.h is cleared
        // before that service is stopped.
        if (geyser.serviceIntent != null) {
            ServiceForUDP.h = null;
            stopService(geyser.serviceIntent);
        }

    }

    /**
     * An open drawer is closed without counting the press. Otherwise the first press shows a toast
     * and the second asks for confirmation; Exit closes the shared socket and finishes, and Cancel
     * resets the counter to 0. Tapping outside or pressing back does not dismiss the dialog, so
     * one of its buttons must be chosen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            backPressValue++;
            if (backPressValue == 1) {
                Toast.makeText(this, R.string.tap_again, Toast.LENGTH_SHORT).show();
            } else if (backPressValue == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.are_you_sure_you_want_to_exit)
                        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (TcpSocketConnection.socket != null) {
                                    try {
                                        TcpSocketConnection.socket.close();
                                        Log.v(TAG, "closing socket and exiting");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.cancel();
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backPressValue = 0;
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }


    /**
     * Public so code outside this activity can push the current ConstantUtils.devicesToDisplay
     * into the adapter. It does nothing before normalizeConfig has created one.
     */
    public void refreshDeviceList() {
        if (devicesAdapter != null) {
            devicesAdapter.setList(ConstantUtils.devicesToDisplay);
            devicesAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The area is read from ConstantUtils.allArea at selectedAreaPosition whenever any item is
     * tapped, so that position must be in range even for Add. Edit passes the Area as the bundle
     * extra. Remove goes ahead only for area ids above 1, so lower ids cannot be removed from
     * here.
     */
    private void addOrEditAreaOptionPopup() {
        final CharSequence[] items = {"Add Area", "Edit Area", "Remove Area"};
        AlertDialog.Builder builder = new AlertDialog.Builder(home.this);
        TextView titleText = new TextView(this);
        titleText.setText("Choose one option");
        titleText.setPadding(50, 10, 10, 10);
        titleText.setTextSize(16);
        builder.setCancelable(false).setCustomTitle(titleText)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Area area = ConstantUtils.allArea.get(ConstantUtils.selectedAreaPosition);
                        if (which == 0) {
                            context.startActivity(new Intent(context, AddEditAreaActivity.class));
                        }
                        if (which == 1) {
                            Intent intent = new Intent(home.this, AddEditAreaActivity.class);
                            intent.putExtra("bundle", area);
                            startActivity(intent);
                        }
                        if (which == 2) {
                            if(area.getAreaId() > 1) {
                                showDeleteAreaConfirmationDialog();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();

        // The list view exists only after create(), so it is fetched and given a 1-pixel black
        // divider before the dialog is shown.
        ListView listView = dialog.getListView();
        listView.setHeaderDividersEnabled(true);
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(1);

        dialog.show();
    }

    /**
     * Bottom-sheet form of the area options with add, edit and close callbacks. Edit uses the same
     * selectedAreaPosition lookup as the list dialog.
     */
    private void addOrEditAreaOptionPopupNew() {
        final AreaBottomDialog areaBottomDialog = new AreaBottomDialog(home.this);
        areaBottomDialog.setButtonCallback(new AreaBottomDialog.Callback() {
            @Override
            public void onAddButtonClick() {
                context.startActivity(new Intent(context, AddEditAreaActivity.class));
            }

            @Override
            public void onEditButtonClick() {
                Area area = ConstantUtils.allArea.get(ConstantUtils.selectedAreaPosition);
                Intent intent = new Intent(home.this, AddEditAreaActivity.class);
                intent.putExtra("bundle", area);
                startActivity(intent);
            }

            @Override
            public void onCloseButtonClick() {
                areaBottomDialog.dismiss();
            }
        });
        areaBottomDialog.show();
    }

    /**
     * ButterKnife routes taps on the profile picture box here.
     */
    @OnClick(R.id.profile_pic_box_id)
    public void onClick() {
        pictureIntent();
    }
    /**
     * Launches the camera only when some app can handle the capture intent and a file could be
     * created. The camera writes the full image to that file through a FileProvider URI, and the
     * authority given here must match the provider declared for the app.
     */
    private void pictureIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                imageFile = getImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(this, "com.lorvivio.geyser.provider", imageFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(pictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
    /**
     * Creates an empty file in the app's external Pictures directory. createTempFile adds unique
     * characters between the JPEG-and-timestamp prefix and the .jpg suffix, so two shots taken in
     * the same second do not clash.
     */
    private File getImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    /**
     * On a successful capture, decodes the saved file at one eighth of its width and height, so a
     * 4000 by 3000 photo becomes 500 by 375. It then shows the result as the profile box
     * background and stores it as PNG bytes on the area whose id is ConstantUtils.selectedAreaId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            mProfilePicBoxId.setBackground(new BitmapDrawable(getResources(), myBitmap));

            showProgress();
            byte[] imageBytes = convertBitmapToByte(myBitmap);
            // Uses a fresh DBHelper here rather than the field.
            DBHelper dbHelper = new DBHelper(context);
            // The photo is saved to the area chosen in home's area list.
            Area area = dbHelper.getArea(ConstantUtils.selectedAreaId);
            area.setAreaImage(imageBytes);
            dbHelper.updateArea(area);
            hideProgress();
        }
    }

    /**
     * Shows the inline progress bar. mProgress is never displayed, so the null checks before
     * hideProgress() always pass once onCreate has run.
     */
    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    private byte[] convertBitmapToByte(Bitmap bitMap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value does not change the output.
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Call to Logout
     *
     */
    private void logout() {
        // Logging out always goes through the confirmation dialog first.
        showLogoutDialog();
    }

    /**
     * Show Logout confirmation with Logout or Cancel Button
     *
     */
    private void showLogoutDialog() {
        // Logout checks for a connection before sending anything; when offline, only a toast is
        // shown and no request is made. Both buttons are coloured black from the show listener,
        // because getButton returns them only after the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Lorvivio Smart");
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.logout, (dialog, which) -> {
            if (!CheckWifiAndMobileData.IsConnected(context)) {
                Toast.makeText(context, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            } else {
                logoutCall();
                dialog.cancel();
            }

        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.black));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.black));
            }

        });
        alertDialog.show();
    }
    /**
     * Reads the token through User_SharedPreference rather than mPref and sends no request when it
     * is null. Success is recognised only when the reply message contains User logged out!!, after
     * which Misc.logout runs. Any other message shows Failed, and a request error shows the
     * internet toast.
     */
    private void logoutCall(){
        ApiServices mApiService = new RestClient().getApiService();
        String token = new User_SharedPreference().getToken(context);
        if (token != null) {
            mApiService.onLogout(new LogoutRequest(token)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LogoutResponse>() {
                @Override
                public void call(LogoutResponse response) {
                    if (response != null) {
                        if (response.getMessage().contains("User logged out!!")) {
                            Toast.makeText(context, R.string.logout_successfully, Toast.LENGTH_LONG).show();
                            Misc.logout(context);
                        }else {
                            Toast.makeText(context, "Failed",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Closes the shared TCP socket whenever this activity is destroyed, including when it finishes
     * to open another screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (TcpSocketConnection.socket != null) {
            try {
                TcpSocketConnection.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Each return from the stopped state starts a fresh home and finishes this one, so onCreate
     * runs again and the sync in checkConfig repeats.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        startActivity(new Intent(context, home.class));
        finish();
    }

    private void showDevicesPresentInAreaAlert(int areaId){

    }
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are shifted by the header view. Position 1 is title 0 (reload home), 2 is
            // title 1 (add geyser), 3 is title 2 (MyDevices), 4 is title 3 (Help), and 5 is title
            // 4 (logout). Position 0, the header, opens the profile.
            if (position == 0) {
                mDrawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(context, ProfileActivity.class));
            } else if (position == 1) {
                // Reload closes the shared socket, then restarts this screen with a fresh sync.
                if (TcpSocketConnection.socket != null) {
                    try {
                        TcpSocketConnection.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(context, home.class));
                finish();
            } else if (position == 2) {
                // Runs the same add-geyser checks as the floating button: Wi-Fi first, then GPS,
                // else the location dialog.
                if (TcpSocketConnection.socket != null) {
                    try {
                        TcpSocketConnection.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (checkWifiEnabled()) {
                    if (checkLocationEnabled()) {
                        startActivity(new Intent(context, AddNewGeyserActivity.class));
                        finish();
                    } else {
                        showLocationDialog();
                    }
                }
            } else if (position == 3) {
                mDrawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(context, MyDevices.class));
            } else if (position == 4) {
                mDrawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(context, HelpActivity.class));
            } else if (position == 5) {
                // Logout leaves the drawer open while the confirmation dialog shows.
                logout();
            }
        }
    }


    /**
     * Reads the area at selectedAreaPosition once, when the dialog is built, so Yes removes that
     * area even if the selection changes in the meantime. The message appends the area's name and
     * a question mark.
     */
    private void showDeleteAreaConfirmationDialog() {
        final Area area = ConstantUtils.allArea.get(ConstantUtils.selectedAreaPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.are_you_sure_you_want_to_delete) + area.getAreaName() + "?");
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dbHelper.removeAreaByAreaId(area.getAreaId());
            ConstantUtils.allArea = dbHelper.getAreas();
            // The removed area was the chosen one, so the choice goes back to the Default Area.
            ConstantUtils.selectedAreaPosition = 0;
            ConstantUtils.selectedAreaId = ConstantUtils.DEFAULTAREAID;
            // The adapter gets the newly loaded list, since ConstantUtils.allArea now refers to a
            // new list object.
            areaAdapter.setList(ConstantUtils.allArea);
            areaAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * When Wi-Fi is off, shows the enable dialog and returns false at once. The caller does not
     * wait for the user, so the action has to be tapped again after Wi-Fi comes on.
     */
    private boolean checkWifiEnabled() {
        if (wifiManager == null) wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            showEnableWifiAlert(context, getString(R.string.enable_wifi), getString(R.string.information));
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Yes asks WifiManager to turn Wi-Fi on through the field that checkWifiEnabled sets, so that
     * method must run first. Only the dialog's buttons close it.
     */
    private void showEnableWifiAlert(Context dialogContext, String message, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        wifiManager.setWifiEnabled(true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

/*
 * Shows the care subscription screen: the property name, whether an alarm incident is open, and up
 * to three recent history events, reloaded from the server about every 25 seconds. Each load
 * starts two background threads, one for the active alarm and its devices and one for history.
 * They report to a main-thread Handler with messages 1 and 2, and only when both have arrived does
 * message 0 refresh the labels and the list. A 100 ms tick thread posts message 10 to drive
 * mrefreshCount towards the next reload, and the values 255 and 256 hold the count still during
 * pause or an incident response. Responding to an incident runs on its own thread and reports
 * through message 6 or the failure message 99.
 */
package com.elririo.dorlario;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlario.model.ActiveAlarms;
import com.dorlario.model.AlarmDevices;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.HistoryList;

/**
 * ListActivity whose list switches between two adapters: history rows on the care page and alarm
 * device rows on the device page, chosen by mPageFlag in resumeActivity. Background threads only
 * set model fields and post message codes; views are touched on the main thread.
 */
public class CareScrn extends ListActivity {
    Context mContext;

    Button mbtnInfo;
    Button mbtnViewIncident;
    TextView mtvRecentEvents;
    TextView mtvPropertyName;
    TextView mtvAlert;
    RelativeLayout mrvSpinnerLayout;
    FactoryClass mFactory;
    HistoryList mHistoryList;
    HistoryAdaptor mHistoryAdaptor;
    ViewCareAdaptor mViewCareAdaptor;
    /**
     * Join flags for one load, set by messages 1 (active-alarm thread done) and 2 (history thread
     * done) and reset in loadFromServer; whichever of the two messages arrives second posts
     * message 0.
     */
    boolean mIsActiveAPIOver = false;
    boolean mIsHistoryAPIOver = false;
    String mEventSeq = "";
    AlarmDevices mAlarmDevices;
    ActiveAlarms mActiveAlarms;
    Handler mMessage;
    RelativeLayout mLayoutTop;
    RelativeLayout mrlvLayoutBottom;
    TextView mmainHeader;
    TextView mtvCare;
    TextView mtvProperty;
    /**
     * 0 while the current load has had no failure; the loader threads set it to 10 on any failure,
     * and then message 0 skips upDateLabels while still rebuilding the list.
     */
    int mErrorFlag = 0;
    RelativeLayout mDimCareLayout;
    /**
     * Lets onResume tell the resume that follows onCreate, which has already run resumeActivity,
     * from later ones: the first resume sets it to 10 without reloading, and later resumes reload.
     */
    int mResumeFlag = 0;
    /**
     * HTTP status returned by respondToAlarm, written by the response thread and compared with 200
     * and 201 after its wait.
     */
    int resposecode = 0;
    /**
     * False from the moment an incident response is sent until message 6 or 99 arrives; while
     * false the settings menu item does nothing, and message 99 uses it to know it may restart a
     * parked poll.
     */
    boolean RespondClick = true;
    /**
     * 0 shows the care layout with history rows, 1 the device layout whose rows open media; read
     * by resumeActivity, onListItemClick and the back key.
     */
    int mPageFlag;
    /**
     * Tick counter for the auto-refresh poll. Values 0 to 250 mean the poll is running, with each
     * 100 ms tick adding one; the tick that finds 250 resets it to 0 and reloads. 255 asks the
     * next tick to stop and becomes 256, the parked state. Message 0 and onResume after help
     * restart the poll only from 0 or 256, and message 99 from 255 or 256, so a running poll is
     * never started twice.
     */
    int mrefreshCount;
    /**
     * Passed as the "Mode" extra to MediaPlayerView when a device row is opened.
     */
    private static final int HISTORY_MODE = 1;

    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // setContentView. Before Honeycomb the title bar is removed; later versions get an action
        // bar with the app background and no title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.actionbar));
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        super.onCreate(savedInstanceState);

        // From here on, uncaught exceptions on any thread, including the loader threads, go to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // resumeActivity sets this layout again on every reload; it is set here as well so that
        // the no-subscription branch of resumeActivity finds dimCarelayout and btnInfo.
        setContentView(R.layout.carescreen);
        mContext = this;
        // Starts on the care page with history rows.
        mPageFlag = 0;
        try{
        // All background work reaches the screen through this Handler, which is created on the
        // main thread so its callback runs there. Codes: 1 and 2 end the two loader threads, 0 is
        // the joined result, 10 is a poll tick, 6 a successful incident response and 99 any
        // failure.
        mMessage = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // A failed load keeps the previous labels but still rebuilds the list, which
                    // then shows whatever history is held, capped at three rows.
                    if (mErrorFlag == 0) {
                        upDateLabels();
                    }

                    loadListView();
                    mrvSpinnerLayout.setVisibility(View.GONE);
                    // Starts the poll only when it is not ticking (0) or is parked (256). A load
                    // that finishes mid-poll, for example at count 120, leaves the running poll
                    // alone, so two tick chains never run together.
                    if (mrefreshCount == 0 || mrefreshCount == 256) {
                        mrefreshCount = 0;
                        WaitForRefresh();
                    }

                } else if (msg.what == 1) {

                    // The history thread may still be running, so only the second of messages 1
                    // and 2 posts 0. Both threads post their code even after a failure, so the
                    // join always completes and the spinner is hidden.
                    mIsActiveAPIOver = true;
                    if (mIsHistoryAPIOver) {
                        mMessage.sendEmptyMessage(0);
                    }
                } else if (msg.what == 2) {
                    mIsHistoryAPIOver = true;
                    if (mIsActiveAPIOver) {
                        mMessage.sendEmptyMessage(0);
                    }
                }
                // Incident response accepted: settings and the button are unblocked and the whole
                // screen reloads. resumeActivity re-inflates the layout, and the reload's message
                // 0 restarts the poll that respondToActiveAlarm set to 255, once the pending tick
                // has turned that into 256.
                if (msg.what == 6) {
                    RespondClick = true;
                    mrvSpinnerLayout.setVisibility(View.GONE);
                    mbtnViewIncident.setEnabled(true);
                    mbtnViewIncident.setClickable(true);
                    resumeActivity();

                }  else if (msg.what == 10) {

                    // Poll tick. Worked count: starting from 0, ticks raise the count to 250, each
                    // scheduling the next. The 251st tick finds 250, resets to 0 and reloads, so a
                    // reload comes about every 25 seconds (251 × 100 ms) plus load time. A tick
                    // that finds 255 parks the count at 256 and schedules nothing.
                    if (mrefreshCount < 250) {
                        mrefreshCount = mrefreshCount + 1;
                        WaitForRefresh();
                    } else if (mrefreshCount == 250) {
                        mrefreshCount = 0;
                        resumeActivity();
                    } else if (mrefreshCount == 255) {
                        mrefreshCount = 256;
                    }
                }  else if (msg.what == 99) {
                    // General failure path. It also re-enables the settings menu blocked by
                    // respondToActiveAlarm, and restarts the poll that a failed response left
                    // parked (255, or 256 after its next tick).
                    if (!RespondClick && (mrefreshCount == 255 || mrefreshCount == 256)) {
                        mrefreshCount = 0;
                        WaitForRefresh();
                    }
                    RespondClick = true;
                    UIControls
                            .showToast(
                                    getResources().getString(R.string.ConnectivityFailed),
                                    mContext);
                    mrvSpinnerLayout.setVisibility(View.GONE);
                }


                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
            // First load. The try only covers failures thrown on the main thread while starting
            // it; loader-thread failures arrive as message 99.
            resumeActivity();
        }catch (Exception e) {
            UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
        }
    }

    /**
     * One poll tick: a new thread waits 100 ms on itself and then posts 10. Every tick is a new
     * thread, so the message 10 branch decides whether another follows. If the wait is interrupted
     * the thread posts 99 and then still posts 10.
     */
    protected void WaitForRefresh() {
        Thread t = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        wait(100);
                    }
                } catch (InterruptedException ex) {
                    mMessage.sendEmptyMessage(99);
                }
                mMessage.sendEmptyMessage(10);
            }
        };
        t.start();
    }

    @Override
    protected void onResume() {

        super.onResume();
        mFactory = FactoryClass.getInstance();
        // Closes the screen when AlarmScrn's refresh flag is 3 or no FactoryClass instance exists.
        if (AlarmScrn.mbtnRefreshFlag != 3 && mFactory != null) {


            // Back from the help screen opened by the info button: restarts the poll that onPause
            // parked and re-enables the button, without reloading.
            if (FactoryClass.mHelpFlag == 1) {
                if (mrefreshCount == 0 || mrefreshCount == 256) {
                    mrefreshCount = 0;
                    WaitForRefresh();
                }
                mbtnInfo.setEnabled(true);
                FactoryClass.mHelpFlag = 0;
            } else if (FactoryClass.mSpinnerFlag == 10) {
                FactoryClass.mSpinnerFlag = 0;
            } else {
                // The first resume after onCreate only sets the flag, because onCreate has already
                // loaded; every later plain resume reloads the screen.
                if (mResumeFlag == 10) {
                    resumeActivity();
                } else {
                    mResumeFlag = 10;
                }
            }

        } else {
            this.finish();
        }

    }

    /**
     * Fills the header labels from the last load; it runs from message 0 only when that load had
     * no error. An AlarmLength of 0 hides the view-incident button. A positive length shows the
     * button and turns the alert and property name red; no reset is needed because each reload
     * inflates a fresh layout. A negative length or a null mActiveAlarms leaves these views as
     * laid out. The recent-events heading announces events only when the history list is
     * non-empty.
     */
    protected void upDateLabels() {
        try {
            mtvPropertyName.setText(FactoryClass.propertyName);
            // First Check for Active Alarm
            if (mActiveAlarms != null) {
                if (mActiveAlarms.AlarmLength == 0) {
                    mtvAlert.setText(getResources().getString(R.string.NoIncident));
                    mbtnViewIncident.setVisibility(View.GONE);
                } else if (mActiveAlarms.AlarmLength > 0) {
                    mtvAlert.setText(getResources().getString(R.string.IncidentProgress));
                    mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
                    mtvPropertyName.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
                    mbtnViewIncident.setVisibility(View.VISIBLE);
                }
            }

            if (mHistoryList != null) {
                if (mHistoryList.history.size() > 0) {
                    mtvRecentEvents.setText(getResources().getString(R.string.Last3Events));
                } else {
                    mtvRecentEvents.setText(getResources().getString(R.string.NoEvents));
                }
            } else {
                mtvRecentEvents.setText(getResources().getString(R.string.NoEvents));
            }
        } catch (Exception ex) {
            // Any failure filling the labels goes to the general failure message, which shows a
            // toast and hides the spinner.
            mMessage.sendEmptyMessage(99);
        }
    }

    /**
     * Reload entry point used by onCreate, later resumes, the poll and a successful response.
     * Without a care subscription (CareSubID 0) it dims the screen, disables info and shows a
     * dialog, starting no server work. Otherwise it makes the care subscription current. On page 0
     * it then inflates a fresh layout with the spinner shown and starts the load; on page 1 it
     * shows the device layout with the device adapter.
     */
    private void resumeActivity() {

        if (FactoryClass.CareSubID==0) {
            mDimCareLayout = (RelativeLayout) findViewById(R.id.dimCarelayout);
            mDimCareLayout.setVisibility(View.VISIBLE);
            mbtnInfo = (Button) findViewById(R.id.btnInfo);
            mbtnInfo.setEnabled(false);
            loadAlertMessage(
                    getResources().getString(R.string.InformationAlert),
                    getResources().getString(R.string.NoCareService));
        } else {
            // Marks the care subscription as current before any loading starts.
            FactoryClass.WhichSubscriptionID = FactoryClass.CareSubID;
            try {

            // Re-inflating the layout on every reload discards all earlier views, so initActivity
            // must run again to find them and attach the listeners.
            if (mPageFlag==0) {
                setContentView(R.layout.carescreen);
                mContext = this;
                mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
                mrvSpinnerLayout.setVisibility(View.VISIBLE);

                initActivity(); }
                else if (mPageFlag==1) {
                // Device page: lists the mAlarmDevices held from the last active-alarm load; no
                // server call is made here.
                setContentView(R.layout.pircameraselect);
                loadListViewDeviceList();
                }
            }catch (Exception e) {
                UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
            }
        }


    }

    /**
     * Background load of the active alarm. When it reports at least one alarm with a number other
     * than "0", the devices of that alarm are fetched too. A null alarm result, an alarm number of
     * "0" or an exception sets the error flag and posts 99. A null device result keeps the earlier
     * mAlarmDevices.
     */
    private void checkActiveAlarmandLoadlayout() {
        Thread tAciveAlarm = new Thread() {
            public void run() {
                try {

                    if (mFactory != null) {
                        ActiveAlarms tempAvtiveAlarmDetermin = FactoryClass
                                .getInstance().getActiveAlarm(true,0);
                        if (tempAvtiveAlarmDetermin != null) {
                            mActiveAlarms = tempAvtiveAlarmDetermin;
                            if (mActiveAlarms.AlarmLength > 0) {
                                if (!mActiveAlarms.AlarmNo.equals("0")) {
                                    AlarmDevices mtempAlarmDevices = FactoryClass
                                            .getInstance().getAlarmDevices(
                                                    true,
                                                    mActiveAlarms.AlarmNo);
                                    if (mtempAlarmDevices != null) {
                                        mAlarmDevices = mtempAlarmDevices;
                                    }
                                } else {
                                    mErrorFlag = 10;
                                    mMessage.sendEmptyMessage(99);
                                }
                            }
                        } else {
                            mErrorFlag = 10;
                            mMessage.sendEmptyMessage(99);
                        }
                    }
                } catch (Exception e) {
                    mErrorFlag = 10;
                    mMessage.sendEmptyMessage(99);
                }
                // Posted after a failure as well, so the join with the history thread can
                // complete.
                mMessage.sendEmptyMessage(1);
            }
        };
        tAciveAlarm.start();
    }

    /**
     * Shows a cancellable dialog whose single Close button only dismisses it; used for the
     * no-care-subscription notice.
     */
    protected void loadAlertMessage(String Title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(getResources().getString(R.string.Close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        Button button = (Button) alert
                .findViewById(android.R.id.button1);

    }

    private void loadListView() {

        // A new adapter is set on each load so the list re-reads mHistoryList, which the history
        // thread may have replaced.
        mViewCareAdaptor = new ViewCareAdaptor(this);
        setListAdapter(mViewCareAdaptor);

    }
    private void loadListViewDeviceList() {

        mHistoryAdaptor = new HistoryAdaptor(this);
        setListAdapter(mHistoryAdaptor);

    }

    /**
     * Only device rows respond to a tap, by opening the media for that row; on the care page the
     * tap goes straight to the default handling.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {

        try {

            if (mPageFlag==1) {
                loadCorrespondingMedia(position);
            }
        } catch (Exception ex) {
            mMessage.sendEmptyMessage(99);
        }

        super.onListItemClick(l, v, position, id);
    }



    /**
     * Looks up views in the layout that resumeActivity has just set, so it must come after
     * setContentView. The load starts before the listeners are attached; its results reach the
     * views only through message 0, which runs on this same main thread after this method has
     * returned.
     */
    private void initActivity() {
        mtvAlert = (TextView) findViewById(R.id.tvnoincidents);
        mtvPropertyName = (TextView) findViewById(R.id.tvPropertyname);
        mtvRecentEvents = (TextView) findViewById(R.id.tvLast3Events);
        mbtnInfo = (Button) findViewById(R.id.btnInfo);

        mmainHeader = (TextView) findViewById(R.id.mainHeader);
        mtvCare = (TextView) findViewById(R.id.tvCare);
        mtvProperty = (TextView) findViewById(R.id.tvProperty);
        mLayoutTop = (RelativeLayout) findViewById(R.id.LayoutTop);

        mrlvLayoutBottom = (RelativeLayout) findViewById(R.id.rlvLayoutBottom);
        mbtnViewIncident = (Button) findViewById(R.id.btnViewIncident);

        loadFromServer();

        // Sets the help flag that onResume reads on return, and disables the button so it cannot
        // be tapped again while help is open.
        mbtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FactoryClass.mHelpFlag = 1;
                mbtnInfo.setEnabled(false);
                Intent intent = new Intent(mContext, HCareSrn.class);
                startActivity(intent);
            }
        });

        // The button is visible only while an active incident exists, as set by upDateLabels.
        mbtnViewIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respondToActiveAlarm();
            }
        });
    }

    /**
     * Starts the two parallel loads of one refresh after resetting the per-load state. The error
     * flag goes back to 0 and both join flags to false, so flags left by an earlier load cannot
     * post message 0 early. The subscription id set here replaces the one resumeActivity has just
     * written.
     */
    private void loadFromServer() {
        FactoryClass.WhichSubscriptionID = FactoryClass.CARE_SUB;
        mErrorFlag = 0;
        // The join of messages 1 and 2 starts again for this load.
        mIsActiveAPIOver = false;
        mIsHistoryAPIOver = false;
        mFactory = FactoryClass.getInstance();

        checkActiveAlarmandLoadlayout();


        // History load asking for "3" entries. A null result or an exception sets the error flag
        // and posts 99, and the thread always ends with message 2.
        Thread ti = new Thread() {
            public void run() {
                try {
                    if (mFactory != null) {
                        HistoryList mtempHistoryList = mFactory
                                .getHistoryList(true, "3");
                        if (mtempHistoryList != null) {
                            mHistoryList = mtempHistoryList;
                        } else {

                            mErrorFlag = 10;
                            mMessage.sendEmptyMessage(99);
                        }
                    }
                } catch (Exception e) {
                    mErrorFlag = 10;
                    mMessage.sendEmptyMessage(99);
                }
                mMessage.sendEmptyMessage(2);
            }
        };
        ti.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_activity, menu);
        return true;
    }

    /**
     * Settings opens only while no incident response is pending; the tap is consumed either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                if (RespondClick) {
                    Intent intentSettings = new Intent(this, SettingsScrn.class);
                    intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentSettings);

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Care page list adapter over the shared mHistoryList, showing at most three rows.
     */
    public class ViewCareAdaptor extends BaseAdapter {

        Context mContext;
        FactoryClass mFactory;
        Handler mDummyMessage = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {

                return false;
            }
        });

        public ViewCareAdaptor(CareScrn care) {
            mContext = care;
        }

        @Override
        public int getCount() {
            // 0 rows while there is no factory or no loaded history; with five entries the count
            // is 3, with two it is 2.
            mFactory = FactoryClass.getInstance();
            if (mFactory != null && mHistoryList != null
                    && mHistoryList.history != null) {

                if (mHistoryList.history.size() >= 3) {
                    return 3;
                } else {
                    return mHistoryList.history.size();
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the history entry at the position, or null when no history is loaded.
            if (mHistoryList != null && mHistoryList.history != null) {
                return mHistoryList.history.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. Date and time both come
         * from the entry's EventDateTime; the type text and the zone location pass through
         * getLocalisedString.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                convertView = View.inflate(mContext, R.layout.carehistoryrw,
                        null);

                // Initialise the items of the row

                TextView mtvEventTime = (TextView) convertView
                        .findViewById(R.id.tvRecordTime);
                TextView mtvEventDate = (TextView) convertView
                        .findViewById(R.id.tvRecordDate);
                TextView mtvType = (TextView) convertView
                        .findViewById(R.id.tvType);
                TextView tvDateTime = (TextView) convertView
                        .findViewById(R.id.tvDateTime);
                TextView tvOn = (TextView) convertView.findViewById(R.id.tvon);
                TextView mtvLocation = (TextView) convertView
                        .findViewById(R.id.tvLocation);
                TextView tvTypeHd = (TextView) convertView
                        .findViewById(R.id.tvTypeHd);
                TextView tvLocationHd = (TextView) convertView
                        .findViewById(R.id.tvLocationHd);

                // Bind the history entry to the row

                mtvEventDate.setText(FactoryClass
                        .getdateFromTS(mHistoryList.history.get(position).EventDateTime));
                mtvEventTime.setText(FactoryClass
                        .getTimefromStamp(mHistoryList.history.get(position).EventDateTime));
                mtvType.setText(getLocalisedString(mHistoryList.history
                        .get(position).SiaDescription));
                // The user description replaces the location only when the zone is exactly "No
                // Location", the type is not "Auto Test", and the user description is neither
                // empty nor the text "null". Example: zone "No Location", type "Alarm", user "User
                // 2" shows "User 2"; the same entry with type "Auto Test" shows the localised "No
                // Location".
                if (mHistoryList.history.get(position).AlarmZoneDescription
                        .equals("No Location")
                        && !mHistoryList.history.get(position).SiaDescription
                        .equals("Auto Test")
                        && !mHistoryList.history.get(position).AlarmUserDescription
                        .equals("null")
                        && !mHistoryList.history.get(position).AlarmUserDescription
                        .equals("")) {
                    mtvLocation
                            .setText(mHistoryList.history.get(position).AlarmUserDescription);

                } else {
                    mtvLocation
                            .setText(getLocalisedString(mHistoryList.history
                                    .get(position).AlarmZoneDescription));
                }

            } catch (Exception e) {
                // Any failure while binding, such as a null description, shows a toast and returns
                // the row as filled so far.
                UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
            }
            return convertView;
        }

    }

    /**
     * Device page list adapter with one row per entry of mAlarmDevices.alarmDeviceListList, each
     * showing its DevicePosition. Rows are addressed by position only, so getItem and getItemId
     * carry no data, and loadCorrespondingMedia reads the device list at the same index.
     */
    public class HistoryAdaptor extends BaseAdapter {

        Context mContext;

        public HistoryAdaptor(Context history) {
            mContext = history;
            int mAlarmBackFlag;
            try {
                mAlarmBackFlag = FactoryClass.mAlarmBackFlag;
            } catch (Exception e) {
                mMessage.sendEmptyMessage(99);
            }

        }

        @Override
        public int getCount() {
            // A null device list gives an empty page.
            return mAlarmDevices.alarmDeviceListList != null ? mAlarmDevices.alarmDeviceListList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                convertView = View.inflate(mContext, R.layout.pirchangeraw,
                        null);

                TextView tvcameraName = (TextView) convertView
                        .findViewById(R.id.txtPropertyName);

                tvcameraName
                        .setText(mAlarmDevices.alarmDeviceListList
                                .get(position).DevicePosition);
            } catch (Exception e) {
                // Row failures post 99 instead of showing a toast directly, which also hides the
                // spinner.
                mMessage.sendEmptyMessage(99);
            }
            return convertView;
        }

    }

    /**
     * Opens MediaPlayerView for the tapped device row. It passes the position and the history
     * mode, plus that device's DeviceID and RecordedImageNo, read at the same index the row was
     * drawn from.
     */
    private void loadCorrespondingMedia(int position) {

        Intent intent = new Intent(mContext, MediaPlayerView.class);
        intent.putExtra("position", position);
        intent.putExtra("Mode", HISTORY_MODE);
        intent.putExtra("DeviceSeq",
                mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
        intent.putExtra("ImageNo",
                mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
        startActivity(intent);

    }

    /**
     * Maps an event type or zone text from the server to a localised resource string. It accepts
     * both long English names and two-letter codes, matched exactly and case-sensitively, and the
     * first equal branch in the chain decides. For example "BA", "Burglar" and "Burglar Alarm" all
     * give R.string.Burgular, and "Alarm ON Home" and "Alarm on Home" both give AlarmONHome. A
     * null argument throws from equals, which the row adapter's catch turns into a toast.
     */
    public CharSequence getLocalisedString(String mAlarmType) {
        if (mAlarmType.equals("Alarm")) {
            mAlarmType = getResources().getString(R.string.Alarm);
        } else if (mAlarmType.equals("Alarm ON Home")) {
            mAlarmType = getResources().getString(R.string.AlarmONHome);
        } else if (mAlarmType.equals("Alarm on Home")) {
            mAlarmType = getResources().getString(R.string.AlarmONHome);
        } else if (mAlarmType.equals("Bypass")) {
            mAlarmType = getResources().getString(R.string.ZoneBypass);
        } else if (mAlarmType.equals("Unlocked")) {
            mAlarmType = getResources().getString(R.string.Unlocked);
        } else if (mAlarmType.equals("Locked")) {
            mAlarmType = getResources().getString(R.string.Locked);
        } else if (mAlarmType.equals("Burglary Restoral")) {
            mAlarmType = getResources().getString(R.string.BurglaryRestoral);
        } else if (mAlarmType.equals("Burglary Unbypass")) {
            mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
        } else if (mAlarmType.equals("Burglary Verified")) {
            mAlarmType = getResources().getString(R.string.BurglaryVerified);
        } else if (mAlarmType.equals("Check Sensor")) {
            mAlarmType = getResources().getString(R.string.CheckSensor);
        } else if (mAlarmType.equals("Camera Disabled")) {
            mAlarmType = getResources().getString(R.string.MotionDetectionOff);
        } else if (mAlarmType.equals("CO2 Alarm")) {
            mAlarmType = getResources().getString(R.string.CO2Alarm);
        } else if (mAlarmType.equals("CO2 Restore")) {
            mAlarmType = getResources().getString(R.string.CO2Restore);
        } else if (mAlarmType.equals("Alert - Alarm Off")) {
            mAlarmType = getResources().getString(R.string.AlertAlarmOff);
        } else if (mAlarmType.equals("Alert - Alarm On")) {
            mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
        } else if (mAlarmType.equals("Fire Alarm Restore")) {
            mAlarmType = getResources().getString(R.string.FireAlarmRestore);
        } else if (mAlarmType.equals("Holdup Alarm")) {
            mAlarmType = getResources().getString(R.string.HoldupAlarm);
        } else if (mAlarmType.equals("Inactivity Alarm")) {
            mAlarmType = getResources().getString(R.string.InactivityAlarm);
        } else if (mAlarmType.equals("Motion Detected")) {
            mAlarmType = getResources().getString(R.string.MotionCapture);
        } else if (mAlarmType.equals("Local Program")) {
            mAlarmType = getResources().getString(R.string.LocalProgram);
        } else if (mAlarmType.equals("Phone Line Restoral")) {
            mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
        } else if (mAlarmType.equals("Local Program Success")) {
            mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
        } else if (mAlarmType.equals("Phone Line Trouble")) {
            mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
        } else if (mAlarmType.equals("Local Programming Ended")) {
            mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
        } else if (mAlarmType.equals("Monitoring Disabled")) {
            mAlarmType = getResources().getString(R.string.MonitoringDisabled);
        } else if (mAlarmType.equals("Motion Detected")) {
            mAlarmType = getResources().getString(R.string.MotionDetected);
        } else if (mAlarmType.equals("No Motion Detected")) {
            mAlarmType = getResources().getString(R.string.MotionNotDetected);
        } else if (mAlarmType.equals("Alarm Not On")) {
            mAlarmType = getResources().getString(R.string.AlarmNotArmed);
        } else if (mAlarmType.equals("Alarm Not Off")) {
            mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
        } else if (mAlarmType.equals("Help Alarm")) {
            mAlarmType = getResources().getString(R.string.HlpAlarm);
        } else if (mAlarmType.equals("Automatic Test")) {
            mAlarmType = getResources().getString(R.string.AutomaticTest);
        } else if (mAlarmType.equals("Manual Test")) {
            mAlarmType = getResources().getString(R.string.ManualTest);
        } else if (mAlarmType.equals("System Failure")) {
            mAlarmType = getResources().getString(R.string.SystemFailure);
        } else if (mAlarmType.equals("Device Not Opened")) {
            mAlarmType = getResources().getString(R.string.DeviceNotOpened);
        } else if (mAlarmType.equals("Thermostat On")) {
            mAlarmType = getResources().getString(R.string.ThermostatOn);
        } else if (mAlarmType.equals("Tamper Restoral")) {
            mAlarmType = getResources().getString(R.string.TamperRestoral);
        } else if (mAlarmType.equals("Tamper")) {
            mAlarmType = getResources().getString(R.string.Tamper);
        } else if (mAlarmType.equals("Technical Alarm")) {
            mAlarmType = getResources().getString(R.string.TechnicalAlarm);
        } else if (mAlarmType.equals("Technical Restoral")) {
            mAlarmType = getResources().getString(R.string.TechnicalRestoral);
        } else if (mAlarmType.equals("Communications Problem")) {
            mAlarmType = getResources().getString(R.string.CommunicationsFail);
        } else if (mAlarmType.equals("Communications Restoral")) {
            mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
        } else if (mAlarmType.equals("Battery Check")) {
            mAlarmType = getResources().getString(R.string.BatteryCheck);
        } else if (mAlarmType.equals("Alarm OFF")) {
            mAlarmType = getResources().getString(R.string.AlarmOFF);
        } else if (mAlarmType.equals("Alarm ON")) {
            mAlarmType = getResources().getString(R.string.AlarmON);
        } else if (mAlarmType.equals("No Location")) {
            mAlarmType = getResources().getString(R.string.NoLocation);
        } else if (mAlarmType.equals("Door Contact")) {
            mAlarmType = getResources().getString(R.string.DoorContact);
        } else if (mAlarmType.equals("Contact Response")) {
            mAlarmType = getResources().getString(R.string.ContactResponse);
        } else if (mAlarmType.equals("Auto Test")) {
            mAlarmType = getResources().getString(R.string.AutoTest);
        } else if (mAlarmType.equals("Broadband Restored")) {
            mAlarmType = getResources().getString(R.string.BroadbandRestored);
        } else if (mAlarmType.equals("Power Restored")) {
            mAlarmType = getResources().getString(R.string.PowerRestored);
        } else if (mAlarmType.equals("Power Failure")) {
            mAlarmType = getResources().getString(R.string.PowerFailure);
        } else if (mAlarmType.equals("Burglar Cancel")) {
            mAlarmType = getResources().getString(R.string.BurglarCancel);
        } else if (mAlarmType.equals("Signal Blocked")) {
            mAlarmType = getResources().getString(R.string.SignalBlockd);
        } else if (mAlarmType.equals("Check Sensor")) {
            mAlarmType = getResources().getString(R.string.AlarmOn);
        } else if (mAlarmType.equals("Alarm ON")) {
            mAlarmType = getResources().getString(R.string.PowerFailure);
        } else if (mAlarmType.equals("Fire Alarm")) {
            mAlarmType = getResources().getString(R.string.FireAlarm);
        } else if (mAlarmType.equals("Broadband Failure")) {
            mAlarmType = getResources().getString(R.string.BroadBndFailr);
        } else if (mAlarmType.equals("Interference")) {
            mAlarmType = getResources().getString(R.string.Interference);
        } else if (mAlarmType.equals("Contact Test")) {
            mAlarmType = getResources().getString(R.string.ContactTest);
        } else if (mAlarmType.equals("Medical Alarm")) {
            mAlarmType = getResources().getString(R.string.MedicalAlarm);
        } else if (mAlarmType.equals("Interference Stopped")) {
            mAlarmType = getResources().getString(R.string.IntrfrnceStped);
        } else if (mAlarmType.equals("Alarm OFF")) {
            mAlarmType = getResources().getString(R.string.AlarmOffH);
        } else if (mAlarmType.equals("Emergency Alarm")) {
            mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
        } else if (mAlarmType.equals("Panel Test")) {
            mAlarmType = getResources().getString(R.string.PanelTest);
        } else if (mAlarmType.equals("Signal Restored")) {
            mAlarmType = getResources().getString(R.string.SignalRstrd);
        } else if (mAlarmType.equals("Sensor Check Restoral")) {
            mAlarmType = getResources().getString(R.string.SensrChkRstoral);
        } else if (mAlarmType.equals("Sensor Check Failure")) {
            mAlarmType = getResources().getString(R.string.SensrChkFlre);
        } else if (mAlarmType.equals("Panel Case Open")) {
            mAlarmType = getResources().getString(R.string.PanelCaseOpen);
        } else if (mAlarmType.equals("Water Alarm")) {
            mAlarmType = getResources().getString(R.string.WaterAlarm);
        } else if (mAlarmType.equals("Water Restoral")) {
            mAlarmType = getResources().getString(R.string.WaterRestoral);
        } else if (mAlarmType.equals("Sensor Battery OK")) {
            mAlarmType = getResources().getString(R.string.SensorBateryOK);
        } else if (mAlarmType.equals("Sensor Battery Check")) {
            mAlarmType = getResources().getString(R.string.SensorBateryChk);
        } else if (mAlarmType.equals("Panel Battery OK")) {
            mAlarmType = getResources().getString(R.string.PanelBatryOK);
        } else if (mAlarmType.equals("Panel Battery Check")) {
            mAlarmType = getResources().getString(R.string.PanelBatryChk);
        } else if (mAlarmType.equals("Closed")) {
            mAlarmType = getResources().getString(R.string.Closed);
        } else if (mAlarmType.equals("Manual record")) {
            mAlarmType = getResources().getString(R.string.Manualrecord);
        } else if (mAlarmType.equals("Open")) {
            mAlarmType = getResources().getString(R.string.Open);
        } else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar") || mAlarmType.equals("Burgular Alarm") ){
            mAlarmType = getResources().getString(R.string.Burgular);}
        else if (mAlarmType.equals("*A")) {
            mAlarmType = getResources().getString(R.string.Alarm);}
        else if (mAlarmType.equals("AH")) {
            mAlarmType = getResources().getString(R.string.AlarmONHome);}
        else if (mAlarmType.equals("AR")) {
            mAlarmType = getResources().getString(R.string.PowerRestored);}
        else if (mAlarmType.equals("AT")) {
            mAlarmType = getResources().getString(R.string.PowerFailure);}
        else if (mAlarmType.equals("BA")) {
            mAlarmType = getResources().getString(R.string.Burgular);}
        else if (mAlarmType.equals("BB")) {
            mAlarmType = getResources().getString(R.string.ZoneBypass);}
        else if (mAlarmType.equals("BC")) {
            mAlarmType = getResources().getString(R.string.BurglarCancel);}
        else if (mAlarmType.equals("BD")) {
            mAlarmType = getResources().getString(R.string.Unlocked);}
        else if (mAlarmType.equals("BE")) {
            mAlarmType = getResources().getString(R.string.Locked);}
        else if (mAlarmType.equals("BR")) {
            mAlarmType = getResources().getString(R.string.BurglaryRestoral);}
        else if (mAlarmType.equals("BT")) {
            mAlarmType = getResources().getString(R.string.SignalBlockd);}
        else if (mAlarmType.equals("BU")) {
            mAlarmType = getResources().getString(R.string.BurglaryUnbypass);}
        else if (mAlarmType.equals("BV")) {
            mAlarmType = getResources().getString(R.string.BurglaryVerified);}
        else if (mAlarmType.equals("BZ")) {
            mAlarmType = getResources().getString(R.string.CheckSensor);}
        else if (mAlarmType.equals("CB")) {
            mAlarmType = getResources().getString(R.string.AlarmON);}
        else if (mAlarmType.equals("CD")) {
            mAlarmType = getResources().getString(R.string.MotionDetectionOff);}
        else if (mAlarmType.equals("CL")) {
            mAlarmType = getResources().getString(R.string.AlarmON);}
        else if (mAlarmType.equals("CO")) {
            mAlarmType = getResources().getString(R.string.CO2Alarm);}
        else if (mAlarmType.equals("CU")) {
            mAlarmType = getResources().getString(R.string.CO2Restore);}
        else if (mAlarmType.equals("DE")) {
            mAlarmType = getResources().getString(R.string.AlertAlarmOff);}
        else if (mAlarmType.equals("DG")) {
            mAlarmType = getResources().getString(R.string.AlertAlarmArmed);}
        else if (mAlarmType.equals("DN")) {
            mAlarmType = getResources().getString(R.string.Closed);}
        else if (mAlarmType.equals("DO")) {
            mAlarmType = getResources().getString(R.string.Open);}
        else if (mAlarmType.equals("EN")) {
            mAlarmType = getResources().getString(R.string.ContactResponse);}
        else if (mAlarmType.equals("FA")) {
            mAlarmType = getResources().getString(R.string.FireAlarm);}
        else if (mAlarmType.equals("FH")) {
            mAlarmType = getResources().getString(R.string.FireAlarmRestore);}
        else if (mAlarmType.equals("HA")) {
            mAlarmType = getResources().getString(R.string.HoldupAlarm);}
        else if (mAlarmType.equals("IF")) {
            mAlarmType = getResources().getString(R.string.Interference);}
        else if (mAlarmType.equals("IN")) {
            mAlarmType = getResources().getString(R.string.InactivityAlarm);}
        else if (mAlarmType.equals("IS")) {
            mAlarmType = getResources().getString(R.string.MotionCapture);}
        else if (mAlarmType.equals("IT")) {
            mAlarmType = getResources().getString(R.string.ContactTest);}
        else if (mAlarmType.equals("LB")) {
            mAlarmType = getResources().getString(R.string.LocalProgram);}
        else if (mAlarmType.equals("LR")) {
            mAlarmType = getResources().getString(R.string.PhoneLineRestoral);}
        else if (mAlarmType.equals("LS")) {
            mAlarmType = getResources().getString(R.string.LocalProgramSuccess);}
        else if (mAlarmType.equals("LT")) {
            mAlarmType = getResources().getString(R.string.PhoneLineTrouble);}
        else if (mAlarmType.equals("LX")) {
            mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);}
        else if (mAlarmType.equals("MA")) {
            mAlarmType = getResources().getString(R.string.MedicalAlarm);}
        else if (mAlarmType.equals("MD")) {
            mAlarmType = getResources().getString(R.string.MonitoringDisabled);}
        else if (mAlarmType.equals("ME")) {
            mAlarmType = getResources().getString(R.string.MotionDetected);}
        else if (mAlarmType.equals("MN")) {
            mAlarmType = getResources().getString(R.string.MotionNotDetected);}
        else if (mAlarmType.equals("ND")) {
            mAlarmType = getResources().getString(R.string.AlarmNotArmed);}
        else if (mAlarmType.equals("NG")) {
            mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);}
        else if (mAlarmType.equals("NI")) {
            mAlarmType = getResources().getString(R.string.IntrfrnceStped);}
        else if (mAlarmType.equals("OP")) {
            mAlarmType = getResources().getString(R.string.AlarmOFF);}
        else if (mAlarmType.equals("PA")) {
            mAlarmType = getResources().getString(R.string.EmrgncyAlarm);}
        else if (mAlarmType.equals("QA")) {
            mAlarmType = getResources().getString(R.string.HlpAlarm);}
        else if (mAlarmType.equals("RP")) {
            mAlarmType = getResources().getString(R.string.AutomaticTest);}
        else if (mAlarmType.equals("RX")) {
            mAlarmType = getResources().getString(R.string.ManualTest);}
        else if (mAlarmType.equals("SD")) {
            mAlarmType = getResources().getString(R.string.MotionDetected);}
        else if (mAlarmType.equals("SF")) {
            mAlarmType = getResources().getString(R.string.SystemFailure);}
        else if (mAlarmType.equals("SK")) {
            mAlarmType = getResources().getString(R.string.SensrChkRstoral);}
        else if (mAlarmType.equals("SN")) {
            mAlarmType = getResources().getString(R.string.DeviceNotOpened);}
        else if (mAlarmType.equals("SP")) {
            mAlarmType = getResources().getString(R.string.SensrChkFlre);}
        else if (mAlarmType.equals("TA")) {
            mAlarmType = getResources().getString(R.string.PanelCaseOpen);}
        else if (mAlarmType.equals("TN")) {
            mAlarmType = getResources().getString(R.string.ThermostatOn);}
        else if (mAlarmType.equals("TR")) {
            mAlarmType = getResources().getString(R.string.PanelCaseClosed);}
        else if (mAlarmType.equals("TS")) {
            mAlarmType = getResources().getString(R.string.AutoTest);}
        else if (mAlarmType.equals("TY")) {
            mAlarmType = getResources().getString(R.string.TamperRestoral);}
        else if (mAlarmType.equals("TZ")) {
            mAlarmType = getResources().getString(R.string.Tamper);}
        else if (mAlarmType.equals("UA")) {
            mAlarmType = getResources().getString(R.string.TechnicalAlarm);}
        else if (mAlarmType.equals("UR")) {
            mAlarmType = getResources().getString(R.string.TechnicalRestoral);}
        else if (mAlarmType.equals("WA")) {
            mAlarmType = getResources().getString(R.string.WaterAlarm);}
        else if (mAlarmType.equals("WR")) {
            mAlarmType = getResources().getString(R.string.WaterRestoral);}
        else if (mAlarmType.equals("XR")) {
            mAlarmType = getResources().getString(R.string.SensorBateryOK);}
        else if (mAlarmType.equals("XT")) {
            mAlarmType = getResources().getString(R.string.SensorBateryChk);}
        else if (mAlarmType.equals("YC")) {
            mAlarmType = getResources().getString(R.string.CommunicationsFail);}
        else if (mAlarmType.equals("YK")) {
            mAlarmType = getResources().getString(R.string.CommunicationsRestoral);}
        else if (mAlarmType.equals("YL")) {
            mAlarmType = getResources().getString(R.string.BatteryCheck);}
        else if (mAlarmType.equals("YR")) {
            mAlarmType = getResources().getString(R.string.PanelBatryOK);}
        else if (mAlarmType.equals("YT")) {
            mAlarmType = getResources().getString(R.string.PanelBatryChk);}

        // Text that matches no branch falls through the whole chain and is returned as received.
        return mAlarmType;
    }

    /**
     * Back on the care page closes the screen. On the device page it only sets the page flag to 0,
     * and the device layout stays until the next resumeActivity builds the care page. Back is
     * consumed in both cases; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean eventConsumed = true;
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (mPageFlag == 0) {
                finish();
            } else if (mPageFlag == 1) {
                mPageFlag = 0;

            }
        } else {
            eventConsumed = super.onKeyDown(keycode, event);
        }

        return eventConsumed;
    }

    /**
     * Parks the poll: the next pending tick changes 255 to 256 and schedules nothing, so no reload
     * runs while the screen is hidden. onResume after help, or a later message 0, restarts it from
     * 256.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mrefreshCount = 255;
    }

    /**
     * Sends the response for the current active alarm on a background thread. First it blocks
     * settings, parks the poll so no reload rebuilds the screen mid-response, shows the spinner
     * and disables the button. The thread posts 6 for status 200 or 201, and 99 for any other
     * status or an exception; message 99 then restarts the parked poll.
     */
    protected void respondToActiveAlarm() {
        RespondClick = false;

        mrefreshCount = 255;
        mrvSpinnerLayout.setVisibility(View.VISIBLE);
        mbtnViewIncident.setEnabled(false);
        mbtnViewIncident.setClickable(false);
        Thread RespondUpdate = new Thread() {
            public void run() {
                try {

                    // Uses mActiveAlarms from the last load; the button is visible only when that
                    // load reported an alarm.
                    resposecode = FactoryClass.getInstance().respondToAlarm(
                            true, mActiveAlarms.AlarmNo);
                    synchronized (this) {
                        // The 30-second wait runs after every call, even a fast one, so the
                        // spinner stays at least that long before the screen reloads.
                        wait(30000);
                    }
                    // Only 200 and 201 count as success; any other status posts the general
                    // failure message.
                    if (resposecode == HttpURLConnection.HTTP_OK || resposecode == HttpURLConnection.HTTP_CREATED) {
                        mMessage.sendEmptyMessage(6);
                    } else {
                        mMessage.sendEmptyMessage(99);

                    }
                } catch (Exception e) {
                    mMessage.sendEmptyMessage(99);

                }
            }
        };
        RespondUpdate.start();

    }

}

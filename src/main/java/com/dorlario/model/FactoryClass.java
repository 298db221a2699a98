/*
 * Central gateway for the app's calls to a REST service. It builds one pooled HTTPS client that
 * trusts a bundled key store, then sends GET and PUT requests carrying Basic credentials and a
 * partner-key header. The getters pass this object to the model classes they construct and cache
 * the results in fields. A cached result is replaced only when forced or empty, and a new one is
 * kept only when its nullflag is not true. One shared instance lives in a static field, set by the
 * four-argument getInstance, which must run before the no-argument overload returns anything.
 * Public static fields hold screen and selection state for the whole app, and static helpers turn
 * service timestamps into London-time date and time text.
 */
package com.dorlario.model;

import android.content.Context;
import android.text.TextUtils;

import com.elririo.dorlario.R;
import com.api.http.client.Base64Coder;
import com.api.http.client.MySSLSocketFactory;
import com.api.http.client.MyTrustManager;
import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class FactoryClass {

	public final static String ApiUrl = "https://api.security-vendor.example/service.svc/users/";

	/**
	 * Each field from here through mPropertyZones holds the last object built by its matching
	 * method, so non-forced calls reuse it instead of sending a new request.
	 */
	private Properties mProperties;

	private VideoApi mVideoApi;

	private UserDetails mUserDetails;

	private CameraList mCameraList;

	private SetSmartPlugState mSetSmartPlugState;

	private AvailableServices mAvailableServices;

	private ActiveAlarms mActiveAlarms;

	private HistoryList mHistoryList;

	private AlarmPanel mAlarmPanel;

	private AlarmDevices mAlarmDevices;

	private RespondToAlarm mRespondToAlarm;

	private ViewHistoryList mViewHistoryList;

	private PutAlarmState mPutAlarmState;

	private initiateRecord minitiateRecord;

	private InitStream mInitStream;

	private PutCameraArmState mPutCameraArmState;

	private PutCameraDisarmState mPutCameraDisarmState;

	private SetProperty mSetProperty;

	private PropertyZones mPropertyZones;

	/**
	 * Static, so the constructor's assignment through this replaces the credentials for every
	 * instance; the Authorization header of any instance and getUserName/getPassword all use
	 * whichever pair was set last.
	 */
	private static String mUsername;

	private static String mPassword;


	/**
	 * Shared instance, null until the four-argument getInstance runs and again after setInstance.
	 */
	private static FactoryClass sInstance = null;



	public static final int CARE_SUB = 9;
	public static final int MY_SECURITY_SUB = 10;
	public static final int CAMERA_SUB = 11;

	// default Scurity Flag
	public static int SecuritySubID = 0;

	// default view Flag
	public static int ViewSubID = 0;

	// default care Flag
	public static int CareSubID = 0;

	/**
	 * The fields from here to firstName are public static screen and selection state; they belong
	 * to the class, so they keep their values when getInstance builds a new object, and the
	 * constructor resets only mCameraBackFlag among them.
	 */
	public static String mAlarmType=null;

	public static int mCameraBackFlag=0;

	public static int mSettingsBackFlag=0;

	public static int mHistoryBackFlag=0;

	public static int mAlarmBackFlag=0;

	public static boolean mIsPermittedToViewCameras=true;

	public static String WhichPropertySelected="";
	public static String propertyName="";
	public static String cameraName="";

	public static String CheckPanelStatus="";
	public static int WhichSubscriptionID=0;
	public static int ManualMainActivityAccess=0;

	public static int WhichDeviceSeq= 0;

	public static boolean isPanelOffline=false;

	public static int mHelpFlag=0; 
	public static int mSpinnerFlag=0;
	public static int mMediaFlag=0;



	public static int mHSecurityFlag=1;
	public static int mHVideoFlag=0;
	public static int mHCareFlag=0;
	public static int mHppButtonFlag=0;

	public static String firstName="";


	/**
	 * Puts the three subscription IDs back to 0, their starting value; all other static state
	 * stays as it is.
	 */
	public static void clearServiceId()
	{
		SecuritySubID = 0;
		ViewSubID = 0;
		CareSubID = 0;
	}

	/**
	 * The context must be set before getClient, because loadTrustStore reads the bundled trust
	 * store through it. Instance field initializers such as HTTP_TIMEOUT, though written lower in
	 * the class, run before this body, so the timeouts and pool limits are already in place. A
	 * failure to load the store surfaces as a RuntimeException from loadTrustStore.
	 */
	public FactoryClass(String mTrimUserName,String password, String xpartnerkey,Context mContext) throws GeneralSecurityException {
		this.mUsername = mTrimUserName;
		this.mPassword = password;
		this.mApiKey=xpartnerkey;
		this.context=mContext;
		this.mHttpClient=getClient();
		mCameraBackFlag=0;

	}

	/**
	 * Creates a new instance and stores it as the shared one.
	 */
	public static FactoryClass getInstance(String mTrimUserName ,String Password, String xpartnerkey,Context mContext) throws GeneralSecurityException {
		// Each call builds a new client and replaces the shared instance; objects obtained earlier
		// keep their own client but share the static credentials.
		sInstance = new FactoryClass(mTrimUserName, Password,xpartnerkey, mContext);
		return sInstance;
	}
	/**
	 * Login status kept statically; it starts at 0, and this class only stores and returns it.
	 */
	private static int mLoginStatus=0;

	public static void puttLoginStatus(int Status)
	{
		mLoginStatus = Status;
	}

	public static String getUserName()
	{
		return mUsername;
	}

	public static String getPassword()
	{
		return mPassword;
	}


	public static int getLoginStatus()
	{
		return mLoginStatus;
	}



	/**
	 * Returns null until the four-argument overload has run.
	 */
	public static FactoryClass getInstance() {

		return sInstance;
	}

	/**
	 * Clears the shared instance, so getInstance() returns null until the four-argument overload
	 * runs again.
	 */
	public void setInstance(FactoryClass object) {
		sInstance = null;
	}

	/**
	 * 60 * 1000 ms is 60 seconds, used as the connect timeout, the socket read timeout and the
	 * wait for a pooled connection.
	 */
	public int HTTP_TIMEOUT = 60 * 1000;
	/**
	 * Pool limits: at most 10 open connections to one host and port, and 20 in all; a request
	 * beyond them waits up to HTTP_TIMEOUT for a free one.
	 */
	private int MAX_CONN_PER_ROUTE = 10;
	private int MAX_CONNECTIONS = 20;
	private String mApiKey;
	public HttpClient mHttpClient = null;
	/**
	 * Header name; mApiKey, the key given to the constructor, is its value on every request.
	 */
	private static final String PARTNER_KEY = "X-PartnerKey";

	Context context;

	/**
	 * Builds the TLS context from the bundled trust store, wraps it in MySSLSocketFactory with
	 * browser-compatible host name checks, and passes it on as the https socket factory.
	 */
	public HttpClient getClient() throws GeneralSecurityException{

		final SSLContext sslContext = createSslContext();
		final MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());

		return createHttpClient(socketFactory);
	}

	/**
	 * @param socketFactory
	 *            an {@link SocketFactory} object to access the secure http
	 *            protocol
	 * @return a HttpClient object
	 * 
	 */
	private HttpClient createHttpClient(final SocketFactory socketFactory) {

		HttpParams params = new BasicHttpParams();

		// prepare parameters
		final String charset = HTTP.DEFAULT_CONTENT_CHARSET;
		HttpProtocolParams.setContentCharset(params, charset);

		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);

		final ConnPerRoute connPerRoute = new ConnPerRouteBean(MAX_CONN_PER_ROUTE);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);

		// create an HttpClient with the ThreadSafeClientConnManager.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Port 80 is plain and port 443 uses TLS; a non-null factory replaces the library default
		// for https, and getClient always passes one.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		if (socketFactory != null) {
			sslSocketFactory = socketFactory;
		}
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// The thread-safe manager lets several threads share mHttpClient; each response must be
		// consumed to return its connection to the pool.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(cm, params);

	}

	/*
	 * Create a new SSLContext object using a TrustManager built from the
	 * bundled trust store
	 */
	private SSLContext createSslContext() throws GeneralSecurityException {
		final KeyStore trustStore = loadTrustStore();
		final MyTrustManager myTrustManager = new MyTrustManager(trustStore);
		final TrustManager[] tms = { myTrustManager };

		// A "TLS" context; passing null key managers and a null random source leaves those to the
		// installed providers' defaults, so only the trust side is customised.
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tms, null);

		return context;
	}

	private KeyStore loadTrustStore() {
		try {
			KeyStore localTrustStore = KeyStore.getInstance("BKS");
			// The store is a raw resource shipped in the app; the stream is closed in finally even
			// when load throws.
			InputStream in = context.getResources().openRawResource(R.raw.bcomapi_dorlario_com);
			try {
				localTrustStore.load(in, "".toCharArray());
			} finally {
				in.close();
			}
			return localTrustStore;
		}
		catch (Exception e) {
			// Any failure while opening or loading the store becomes an unchecked
			// RuntimeException, so getClient and the constructor fail without a checked exception.
			throw new RuntimeException(e);}
	}

	//generic Method to hit service.Use this method for all GET apis.
	public RestBundle executeRequest(String url, BasicNameValuePair ... namevalue) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		url = addNameValuePair(url, namevalue);

		HttpGet httpGet = new HttpGet(url);
		// Basic scheme: Base64 of "username:password" taken from the static fields and rebuilt on
		// each request, so credentials set by a later constructor take effect at once.
		httpGet.setHeader("Authorization", "Basic " + Base64Coder.encodeString(mUsername + ":" + mPassword));

		httpGet.setHeader(PARTNER_KEY, mApiKey);

		HttpResponse response;
		if (null == mHttpClient && mHttpClient.equals(null) && mHttpClient.equals("")) {
			mHttpClient = getClient();
			response = mHttpClient.execute(httpGet);
		} else
			response = mHttpClient.execute(httpGet);

		// The body is decoded as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

		// Only the first line is parsed, so the service must return its JSON on one line; an empty
		// body makes readLine return null, and parsetoRestBundle then throws a
		// NullPointerException.
		String json = reader.readLine();	
		// The rest is read so the connection goes back to the pool; unread, the pool's 10
		// connections per host run out and every later call waits for one and fails.
		EntityUtils.consume(response.getEntity());
		return parsetoRestBundle(json);
	}


	/**
	 * Sends a GET for its status only: the body is discarded, and the result is the status code
	 * when it is 200 or 201, otherwise 0; for example, 204 and 401 both return 0.
	 */
	public int execute(String url, BasicNameValuePair ... namevalue) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {

		url = addNameValuePair(url, namevalue);

		HttpGet hget = new HttpGet(url);
		hget.setHeader("Authorization", "Basic " + Base64Coder.encodeString(mUsername + ":" + mPassword));
		hget.setHeader(PARTNER_KEY, mApiKey);

		HttpResponse httpResponse;
		if (null == mHttpClient && mHttpClient.equals(null) && mHttpClient.equals("")) {
			mHttpClient = getClient();
			httpResponse = mHttpClient.execute(hget);
		} else
			httpResponse = mHttpClient.execute(hget);
		EntityUtils.consume(httpResponse.getEntity());

		return (httpResponse.getStatusLine().getStatusCode() != 200 && httpResponse.getStatusLine().getStatusCode() != 201) ? 0
				: httpResponse.getStatusLine().getStatusCode();

	}


	/**
	 * PUTs an XML PropertyBCOM document holding one CamerasArmed value to url as given, with no
	 * query pairs added. It returns 200, 201 or 0 by the same rule as execute. A null Status is
	 * concatenated as the text "null".
	 */
	public int put(String url,String Status) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException{

		// escape the value so it cannot alter the XML structure
		String safeStatus = Status == null ? null : TextUtils.htmlEncode(Status);
		String xmlBody= "<PropertyBCOM xmlns:i='http://www.w3.org/2001/XMLSchema-instance'>" +
				"<CamerasArmed>"+safeStatus+"</CamerasArmed></PropertyBCOM>";

		// UTF-8 body; the Content-type header below declares it as XML.
		StringEntity se = new StringEntity(xmlBody, HTTP.UTF_8);

		HttpPut httppost = new HttpPut(url);
		httppost.setHeader("Authorization", "Basic " + Base64Coder.encodeString(mUsername + ":" + mPassword));
		httppost.setHeader("Content-type", "application/xml");
		httppost.setHeader(PARTNER_KEY, mApiKey);
		httppost.setEntity(se);

		HttpResponse httpResponse;
		if (null == mHttpClient && mHttpClient.equals(null) && mHttpClient.equals("")) {
			mHttpClient = getClient();
			httpResponse = mHttpClient.execute(httppost);
		} else
			httpResponse = mHttpClient.execute(httppost);
		EntityUtils.consume(httpResponse.getEntity());

		return (httpResponse.getStatusLine().getStatusCode() != 200 && httpResponse.getStatusLine().getStatusCode() != 201) ? 0
				: httpResponse.getStatusLine().getStatusCode();

	}


	/**
	 * PUTs json as the body after appending the query pairs; the result follows the same
	 * 200/201-or-0 rule, and the response body is discarded.
	 */
	public int putRequest(String url, JSONObject json, BasicNameValuePair ... namevalue) throws RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException {

		url = addNameValuePair(url, namevalue);

		HttpPut httpPut = new HttpPut(url);

		httpPut.addHeader("Content-Type", "application/json; charset=utf-8");
		httpPut.setEntity(new StringEntity(json.toString()));
		httpPut.setHeader("Authorization", "Basic " + Base64Coder.encodeString(mUsername + ":" + mPassword));
		httpPut.setHeader(PARTNER_KEY, mApiKey);

		HttpResponse response;
		if (null == mHttpClient && mHttpClient.equals(null) && mHttpClient.equals("")) {
			mHttpClient = getClient();
			response = mHttpClient.execute(httpPut);
		} else
			response= mHttpClient.execute(httpPut);
		EntityUtils.consume(response.getEntity());

		return (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 201) ? 0
				: response.getStatusLine().getStatusCode();
	}

	/**
	 * Chooses the container by the first character only: "{" fills jsonObject and "[" fills
	 * jsonArray. Anything else, including leading whitespace, returns the bundle with both fields
	 * as RestBundle creates them. An empty string throws StringIndexOutOfBoundsException from
	 * charAt(0).
	 */
	private RestBundle parsetoRestBundle(String StringResponse) throws JSONException
	{
		RestBundle rb = new RestBundle();

		if(StringResponse.charAt(0)=='{')
		{
			JSONObject json = new JSONObject(StringResponse);
			rb.jsonObject= json;
		}
		else if(StringResponse.charAt(0)=='[')
		{
			JSONArray json = new JSONArray(StringResponse);
			rb.jsonArray = json;
		}
		return rb;
	}

	/**
	 * Example: url ".../users/" with pairs a="1", b=null and c="x y" becomes
	 * ".../users/?a=1&c=x+y". Pairs with null values are dropped, so if all are null the url only
	 * gains a trailing "?". With no pairs the url is returned unchanged.
	 */
	private String addNameValuePair (String url,BasicNameValuePair[] namevalue){

		if (namevalue != null && namevalue.length > 0) {
			if (!url.endsWith("?")) {
				url += "?";
			}
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			for (int i = 0; i < namevalue.length; i++) {
				BasicNameValuePair tparam = namevalue[i];
				if (tparam.getValue() != null) {
					params.add(tparam);
				}
			}
			// URLEncodedUtils form-encodes names and values in UTF-8 and joins them with "&".
			String paramString = URLEncodedUtils.format(params, "utf-8");
			url += paramString;
		}
		return url;
	}


	/**
	 * Gives the details of the user logged in.
	 ***/
	public UserDetails getUserDetails(boolean force) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		// Caching rule shared by the getters below: a new object is built only when force is true
		// or nothing is cached. It replaces the cache only if its nullflag is not true; otherwise
		// the previous result, possibly null, is returned.
		if (force || null == mUserDetails) {
			UserDetails tempuserdetails = new UserDetails(this);
			if(tempuserdetails.nullflag!=true)
				mUserDetails = tempuserdetails;
		}
		return mUserDetails;
	}

	/*** gives the properties of the user** */
	public Properties getProperties(boolean force) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (force || null == mProperties) {
			Properties tmpproperties = new Properties(this);
			if(tmpproperties.nullflag!=true)
				mProperties = tmpproperties;
		}
		return mProperties;
	}

	/*** gives the Active Alarms properties of the user** */
	public ActiveAlarms getActiveAlarm(boolean force, int ServiceID) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		// With force false, a cached result is returned even if ServiceID differs from the one it
		// was built with.
		if (force || null == mActiveAlarms) {
			ActiveAlarms tempActiveAlarmDetermin = new ActiveAlarms(this, ServiceID);
			if(tempActiveAlarmDetermin.nullflag!=true)
				mActiveAlarms = tempActiveAlarmDetermin;
		}
		return mActiveAlarms;
	}

	/*** gives the History properties of the user** */
	public HistoryList getHistoryList(boolean force, String MaxResult) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		// With force false, the cached list is returned whatever MaxResult is passed.
		if (force || null == mHistoryList) {
			HistoryList tmphistorylist = new HistoryList(this,MaxResult);
			if(tmphistorylist.nullflag!=true)
				mHistoryList = tmphistorylist;
		}
		return mHistoryList;
	}

	/*** gives the Camera properties of the user** */
	public CameraList getCameraList(boolean force) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (force || null == mCameraList) {
			CameraList tmpCameraList = new CameraList(this);
			if(tmpCameraList.nullflag!=true)
				mCameraList = tmpCameraList;
		}
		return mCameraList;
	}

	/*** gives the Cameras History** */
	public ViewHistoryList getViewHistoryList(boolean force) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (force || null == mViewHistoryList) {
			ViewHistoryList tmpViewHistoryList = new ViewHistoryList(this);
			if(tmpViewHistoryList.nullflag!=true)
				mViewHistoryList = tmpViewHistoryList;
		}
		return mViewHistoryList;
	}


	/*** gives the Alarm Panel details** */
	public AlarmPanel getAlarmPanel(boolean force) throws GeneralSecurityException {
		// Same caching rule; this getter declares only GeneralSecurityException.
		if (force || null == mAlarmPanel) {
			AlarmPanel tempAlarmPanel = new AlarmPanel(this);
			if(tempAlarmPanel.nullflag!=true)
				mAlarmPanel = tempAlarmPanel;
		}
		return mAlarmPanel;
	}

	/*** To set the Alrm State of the Propert** */
	public int PutAlarm(boolean force, int alamstate, boolean alarm) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// The request is sent only on the first call or when forced; other calls return 0 without
		// contacting the service, while mPutAlarmState keeps the last request object.
		if (force || null == mPutAlarmState) {
			mPutAlarmState = new PutAlarmState();
			resposecode = mPutAlarmState.PutAlarm(this,alamstate, alarm);
		}
		return resposecode;
	}

	/*** To initaite the Recording** */
	public initiateRecord initiateRecording(boolean force, int DeviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		// Unlike the getters above, the new object is stored without a nullflag check.
		if (force || null == minitiateRecord) {
			minitiateRecord=new initiateRecord(this,DeviceSeq);
		}
		return minitiateRecord;
	}



	/*
	 *  Inits the stream for the given mode
	 */
	public InitStream initStream(String mode) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, ParserConfigurationException, SAXException, GeneralSecurityException {
		// Always builds a new InitStream; a result with nullflag true is dropped, and the previous
		// stream, possibly null, is returned.
		InitStream tempInitStream = new  InitStream(this,mode);
		if(tempInitStream.nullflag!=true)
			mInitStream = tempInitStream;
		return mInitStream;
	}

	

	/*
	 * To get the Video Stream
	 */
	public VideoApi getVideoApi(boolean force,int positionVideo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		// Both getVideoApi overloads share mVideoApi, so a non-forced call may return an object
		// built by the other overload with other arguments.
		if (force || null == mVideoApi) {
			VideoApi tmpvideoapi = new VideoApi(this,positionVideo);
			if(tmpvideoapi.nullflag!=true)
				mVideoApi = tmpvideoapi;
		}

		return mVideoApi;




	}

	/*
	 * To get the Video Stream for the given image and device
	 */
	public VideoApi getVideoApi(boolean force,int positionVideo, String mImageNo, String mDeviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		if (force || null == mVideoApi) {
			VideoApi tmpvideoapi = new VideoApi(this,positionVideo, mImageNo, mDeviceSeq);
			if(tmpvideoapi.nullflag!=true)
				mVideoApi = tmpvideoapi;
		}

		return mVideoApi;
	}


	/**
	 * Gives the alarm panel device details
	 */
	public AlarmDevices getAlarmDevices(boolean force, String alarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		// Both getAlarmDevices overloads share mAlarmDevices, so a non-forced call may return the
		// result built from another alarmNo or eventSeq.
		if (force || null == mAlarmDevices) {
			AlarmDevices tmpAlarmDevices = new AlarmDevices(this,alarmNo);
			if(tmpAlarmDevices.nullflag!=true)
				mAlarmDevices = tmpAlarmDevices;
		}
		return mAlarmDevices;
	}

	/**
	 * Gives the available Services of the alarm panel device details
	 */
	public AvailableServices getAvailableServices(boolean force) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		// The force flag has no effect here: a new AvailableServices is built on every call and
		// kept when its nullflag is not true.
		if (true) {
			AvailableServices tmpavailableServices = new AvailableServices(this);
			if(tmpavailableServices.nullflag!=true)
				mAvailableServices = tmpavailableServices;
		}
		return mAvailableServices;
	}

	/**
	 * Gives the triggered Alarm panel device details
	 */
	public AlarmDevices getAlarmDevices(boolean force, String alarmNo, String eventSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {

		if (force || null == mAlarmDevices) {
			AlarmDevices tmpAlarmDevices = new AlarmDevices(this,alarmNo, eventSeq);
			if(tmpAlarmDevices.nullflag!=true)
				mAlarmDevices = tmpAlarmDevices;
		}
		return mAlarmDevices;
	}

	/**
	 * Fetch Property Zone detailes.
	 */
	public PropertyZones getPropertyZones(boolean force, String DeviceSeq,boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		if (force || null == mPropertyZones) {
			PropertyZones tmpPropertyZones = new PropertyZones(this,DeviceSeq,needFullexecn);
			if(tmpPropertyZones.nullflag!=true)
				mPropertyZones = tmpPropertyZones;
		}
		return mPropertyZones;
	}

	/**
	 * Set Smart Plug Status
	 */
	public int SetSmartPlugState(boolean force, String DeviceSeq, String ChanelNo, String ChanelValue) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// As with PutAlarm, only the first call or a forced one sends the request; other calls
		// return 0.
		if (force || null == mSetSmartPlugState) {
			mSetSmartPlugState = new SetSmartPlugState();
			resposecode = mSetSmartPlugState.SetSmartPlugStatus(this,DeviceSeq, ChanelNo, ChanelValue);
		}
		return resposecode;
	}

	/**
	 * Arm the camera
	 */
	public int PutCameraArmStatus(boolean force, int DeviceSeq, int armDisarmCamera) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// Nothing is sent unless force is true; otherwise the result is 0.
		if (force) {
			mPutCameraArmState = new PutCameraArmState();
			resposecode = mPutCameraArmState.PutCameraArmStatus(this,DeviceSeq, armDisarmCamera);
		}
		return resposecode;
	}

	/**
	 * Disarm the camera
	 */
	public int PutCameraDisarmStatus(boolean force, int DeviceSeq, int armDisarmCamera) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// Same rule: without force, nothing is sent and 0 is returned.
		if (force) {
			mPutCameraDisarmState = new PutCameraDisarmState();
			resposecode = mPutCameraDisarmState.PutCameraDisarmStatus(this,DeviceSeq, armDisarmCamera);
		}
		return resposecode;
	}

	/**
	 * Set Property
	 */
	public int putProperty(boolean force, String status) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// Same rule: without force, nothing is sent and 0 is returned.
		if (force) {
			mSetProperty = new SetProperty();
			resposecode = mSetProperty.putProperty(this,status);
		}
		return resposecode;
	}


	/**
	 * Respond to an alarm
	 */
	public int respondToAlarm(boolean force, String AlarmNo) throws RestCredentialsException, RestParseException, JSONException, RestException, IOException, GeneralSecurityException {
		int resposecode = 0;
		// Same rule: without force, nothing is sent and 0 is returned.
		if (force) {
			mRespondToAlarm = new RespondToAlarm();
			resposecode = mRespondToAlarm.respondToAlarm(this,AlarmNo);
		}
		return resposecode;
	}

	/**
	 * Formats the timestamp as day/month/year with a trailing space, in Europe/London local time
	 * including summer time. %02d pads 5 to 05, and the zero-based Calendar.MONTH is raised by
	 * one, so index 2 prints as 03.
	 */
	public static CharSequence getdateFromTS(String timestamp) {

		Calendar c=new GregorianCalendar();
		TimeZone cetTime=TimeZone.getTimeZone("Europe/London"); 
		c.setTimeZone(cetTime);
		c.setTimeInMillis(extractTimeStamp(timestamp));

		return String.format("%02d/%02d/%04d ", c.get(Calendar.DATE),c.get(Calendar.MONTH)+1,c.get(Calendar.YEAR));

	}

	public static CharSequence getdateFromTSSpace(String timestamp) {

		String monthString = "";
		Calendar c=new GregorianCalendar();
		TimeZone cetTime=TimeZone.getTimeZone("Europe/London"); 
		c.setTimeZone(cetTime);
		c.setTimeInMillis(extractTimeStamp(timestamp));

		// Calendar.MONTH is zero-based, so adding one gives 1 to 12 for a GregorianCalendar and
		// the default branch is not reached.
		switch (c.get(Calendar.MONTH)+1) 
		{
		case 1:  monthString = "January";
		break;
		case 2:  monthString = "February";
		break;
		case 3:  monthString = "March";
		break;
		case 4:  monthString = "April";
		break;
		case 5:  monthString = "May";
		break;
		case 6:  monthString = "June";
		break;
		case 7:  monthString = "July";
		break;
		case 8:  monthString = "August";
		break;
		case 9:  monthString = "September";
		break;
		case 10: monthString = "October";
		break;
		case 11: monthString = "November";
		break;
		case 12: monthString = "December";
		break;
		default: break;
		}

		// Day zero-padded to two digits, then the month name and the four-digit year, followed by
		// a trailing space.
		return String.format("%02d %s %04d ", c.get(Calendar.DATE), monthString,c.get(Calendar.YEAR));

	}

	/**
	 * 24-hour HH:mm:ss in London time; hour 9, minute 5 and second 0 give "09:05:00".
	 */
	public static CharSequence getTimefromStamp(String timestamp) {

		Calendar c=new GregorianCalendar();
		TimeZone cetTime=TimeZone.getTimeZone("Europe/London"); 
		c.setTimeZone(cetTime);
		c.setTimeInMillis(extractTimeStamp(timestamp));
		return String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
	}

	/**
	 * Reads the 13 characters at indexes 6 to 18 as epoch milliseconds; a string shorter than 19
	 * characters throws StringIndexOutOfBoundsException, and a non-digit there throws
	 * NumberFormatException.
	 */
	public static long extractTimeStamp(String timestamp)
	{
		return Long.parseLong(timestamp.substring(6, 19));

	}


}

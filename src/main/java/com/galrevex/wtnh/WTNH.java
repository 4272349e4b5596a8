/*
 * Configures shared static state from string resources, starts the first network request, and then
 * changes screens in response to broadcasts. A ScreenManager owns the visible screens, menus,
 * dialogs and back-key handling, and is kept in a static field so it outlives activity recreation.
 * Each network completion arrives as a NETWORK_REQUEST_COMPLETE broadcast. The receiver then
 * switches on NetworkHandler's current request number to pick the next screen or start the next
 * request. Whether onCreate rebuilds everything or only reattaches depends on freshLaunch and on
 * how long ago the activity stopped.
 */
package com.galrevex.wtnh;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkDialog;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.security.MessageDigest;

public class WTNH extends Activity
{
	/**
	 * Reassigned on every onCreate so the receiver and other classes reach the current activity
	 * instance.
	 */
	public static WTNH mInstance;
	/**
	 * A non-fresh onCreate rebinds this existing manager with setActivity instead of creating a
	 * new one, so the screen stack survives recreation.
	 */
	static ScreenManager mScreenManager;
	/**
	 * In the shown code only completion of request 0 sets this false, and QUIT_APP sets it back to
	 * true.
	 */
	static boolean freshLaunch = true;

	static boolean stopped = false;
	/**
	 * While this is still 0, the difference computed in onCreate is the whole current time, which
	 * forces a fresh launch.
	 */
	static long stoppedTime = 0;
	/**
	 * 3 * 60 * 1000 = 180000 ms.
	 */
	final static long STOPPED_THRESHOLD = 3*60*1000;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Example: stopped at T and recreated at T + 120000 with pages on the stack, the test
		// fails and freshLaunch keeps its previous value; at T + 180000 or later, or with an empty
		// stack, a full start is forced.
		long diff = System.currentTimeMillis() - stoppedTime;
		if(diff >= STOPPED_THRESHOLD || PageManager.getStackSize() == 0)
			freshLaunch = true;

		mInstance = this;
		// The platform requires this before any content view is set, so it precedes every
		// changeScreen call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(freshLaunch)
			mScreenManager = new ScreenManager(this); 
		else
			mScreenManager.setActivity(mInstance);
		
		Globals.setActivity(this);
		
		if(freshLaunch)
		{
			mScreenManager.changeScreen(R.layout.stationsplash);
			Globals.AppName = getString(R.string.app_name);
			NetworkHandler netHandler = NetworkHandler.getInstance();
			NetworkHandler.Market_URL = getString(R.string.Market_URL);
			NetworkHandler.Lookup_URL = getString(R.string.Lookup_URL);
			// Only the exact, case-sensitive text "true" enables multiple providers.
			Globals.multipleProviders = getString(R.string.Enable_MNP).equals("true");
			if(Globals.multipleProviders)
				Globals.news_provider_bootstrap_url = "";
			else
				Globals.news_provider_bootstrap_url= getString(R.string.news_provider_bootstrap_url);
			Globals.X_BUNDLE_ID = getString(R.string.X_BUNDLE_ID_value);
			try
			{
				Globals.X_BUNDLE_VERSION = getString(R.string.X_BUNDLE_VERSION_value);
			}
			catch (Throwable e)
			{
			}
		    TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    String uid = tManager.getDeviceId();

		    try
		    {

		    	MessageDigest digest = MessageDigest.getInstance("MD5");
				// The client id is the MD5 of "android" followed by the device id; each byte is
				// masked to 0..255 and written as unpadded hex, so 255 gives "ff" and 10 gives
				// "a".
				digest.update(new StringBuilder("android").append(uid).toString().getBytes());
				byte[] messageDigest = digest.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i=0;i<messageDigest.length;i++)
				{
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
				}
				Globals.CLIENTID =  hexString.toString();
		    }
		    catch(Exception e)
		    {
		    	// If hashing throws, the raw device id is used as the client id.
		    	Globals.CLIENTID = uid;
		    }

			ActionListener.setActivity(mInstance);
			// Throws NumberFormatException if the frame-rate resource is not a plain integer.
			AnimationPage.setFrameRate(Integer.parseInt(getString(R.string.Animation_Frame_Rate)));
	        TwitterHandler.setTwitterURL(getString(R.string.TwitterURL));
	        TwitterHandler.setTwitterFormat(getString(R.string.TwitterFormat));
	        TwitterHandler.setTwitterPrefix(getString(R.string.TwitterPrefix));
	        SMSPostActivity.setSMSPrefix(getString(R.string.TwitterPrefix));
	        FacebookHandler.setFBAppID(getString(R.string.FB_App_ID));
	        EmailHandler.setEmailPrefix(getString(R.string.EmailSubjectPrefix));
	         MyReportPage.setMediaPrefix(getString(R.string.MediaPrefix));
	         MyReportPage.setStationContentFolder(getString(R.string.StationContentFolder));
	         MyReportPage.setEmailSubjectLine(getString(R.string.EmailSubjectLine));

			SettingsPage.setActivity(mInstance);
			SelectProviderPage.setActivity(mInstance);
			StoryPage.loadFontPreference();
			netHandler.setContext(this);
			if(Globals.multipleProviders)
			{
				// Positions are stored as strings and parsed here, so a non-numeric saved value
				// makes parseDouble throw.
				SelectProviderPage.loadBootstrapUrl();
				
				double oldLat = Double.parseDouble(SelectProviderPage.getLastLatitude());
				double oldLng = Double.parseDouble(SelectProviderPage.getLastLongitude());
				double newLat = Double.parseDouble(SelectProviderPage.getCurrentLatitude());
				double newLng = Double.parseDouble(SelectProviderPage.getCurrentLongitude());
				Globals.startupLatitude = SelectProviderPage.getCurrentLatitude();
				Globals.startupLongitude = SelectProviderPage.getCurrentLongitude();
				// When the current position is exactly 1/1, the last saved position replaces the
				// current one for startup and for the comparison below.
				if(newLat == 1 && newLng == 1)
				{
					Globals.startupLatitude = SelectProviderPage.getLastLatitude();
					Globals.startupLongitude = SelectProviderPage.getLastLongitude();
					newLat = oldLat;
					newLng = oldLng;
				}else if((oldLat == 1 ) && (oldLng == 1 ))
				{
					// When the saved last position is exactly 1/1, the old position is set to the
					// current one, so the distance test sees no move.
					oldLat = Double.parseDouble(SelectProviderPage.getCurrentLatitude());
					oldLng = Double.parseDouble(SelectProviderPage.getCurrentLongitude());
				}

				// The chosen startup position is persisted and becomes the last position on the
				// next fresh launch.
				SelectProviderPage.saveLatitude(Globals.startupLatitude);
				SelectProviderPage.saveLongitude(Globals.startupLongitude);
				// If the bootstrap URL is still empty after loadBootstrapUrl, request 15 goes to
				// the market URL instead.
				if(Globals.news_provider_bootstrap_url.length() == 0)
					netHandler.makeRequest(15, NetworkHandler.Market_URL);
				else
					if((Math.abs(newLat - oldLat) > 1.25 && Math.abs(newLng - oldLng) > 1.25) || ((Double.parseDouble(SelectProviderPage.getCurrentLatitude()) == 0) && (Double.parseDouble(SelectProviderPage.getCurrentLongitude()) == 0)))
					{
						// Both coordinates must differ by more than 1.25, or the current position
						// must be exactly 0/0. Example: old 41/-72 and new 43/-70 reach this
						// dialog, while a latitude change of 2 with a longitude change of 0.5 goes
						// to request 0.
						showDialog(4);			
					} else
						netHandler.makeRequest(0,Globals.news_provider_bootstrap_url);
			}
			else
				netHandler.makeRequest(0,Globals.news_provider_bootstrap_url);
		}
		else
		{
			// Calls relaunch on the kept ScreenManager, which setActivity has already pointed at
			// this activity.
			stopped = false;
			mScreenManager.relaunch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri contentURI;
		switch(requestCode)
		{
		// Requests 8000 and 8001 take the URI from the result intent. Each passes the "link" value
		// of MyReportPage.pageData as a one-element array, together with MyReportPage's subject
		// line.
		case 8000:
         	if(resultCode!=RESULT_CANCELED){
         		contentURI = data.getData();
				EmailHandler.email_Label_To_Subject_Text_AttachmentUri("", new String[]{(String)MyReportPage.pageData.get("link")}, MyReportPage.emailSubjectLine, "", contentURI);
			}
         	break;
		case 8001:
         	if(resultCode!=RESULT_CANCELED){
         		contentURI = data.getData();
         		EmailHandler.email_Label_To_Subject_Text_AttachmentUri("", new String[]{(String)MyReportPage.pageData.get("link")}, MyReportPage.emailSubjectLine, "", contentURI);
			}
         	break;
			
		case 8002:
         	if(resultCode!=RESULT_CANCELED){
         	    // The media scan runs asynchronously, so the email is built at once with
         	    // MyReportPage's own content URI rather than data from the result intent.
         	    new MediaScannerNotifier(this, MyReportPage.getFilePath(), null); 
         		EmailHandler.email_Label_To_Subject_Text_AttachmentUri("", new String[]{(String)MyReportPage.pageData.get("link")}, MyReportPage.emailSubjectLine, "", MyReportPage.getContentUri());
			}
         	
   			break;
		}
		
	}
	
	
	/**
	 * This variant of MediaScannerConnectionClient automatically connects
	 * to the MediaScannerService, scans the given file (using the mimeType
	 * if supplied), and disconnects from the Service on completion.
	 */
	private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	    private MediaScannerConnection mConnection;
	    private String mPath;
	    private String mMimeType;
	    
	    public MediaScannerNotifier(Context context, String filePath, String mimeType) {
	        mPath = filePath;
	        mMimeType = mimeType;
	        // Registering this object as the client makes the connection call
	        // onMediaScannerConnected, which starts the scan; onScanCompleted disconnects, so each
	        // instance handles one file.
	        mConnection = new MediaScannerConnection(context, this);
	        mConnection.connect();
	    }
	    public void onMediaScannerConnected() {
	        mConnection.scanFile(mPath, mMimeType);
	    }
	    public void onScanCompleted(String path, Uri uri) {
	        mConnection.disconnect();
	    }
	}

	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // managedQuery ties the cursor to this activity's lifecycle. The URI must match at least
	    // one row, because the DATA column is read from the first row.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Registration here is paired with unregisterReceiver in onStop. Broadcasts are therefore
		// handled only while the activity is started, and unregistering a receiver that was never
		// registered throws.
		IntentFilter filter = new IntentFilter("NETWORK_REQUEST_COMPLETE");
		filter.addAction("NETWORK_REQUEST_ERROR");
		filter.addAction("RELOAD_STORY");
		filter.addAction("START_PROGRESS_BAR");
		filter.addAction("STOP_PROGRESS_BAR");
		filter.addAction("HIT_STATS_URL");
		filter.addAction("QUIT_APP");
		filter.addAction("SELECT_NEWS_PROVIDER");
		filter.addAction("UPDATE_ORIENTATION");
		filter.addAction("SHOW_LARGER_IMAGE");
		filter.addAction("HIDE_LARGER_IMAGE");
		registerReceiver(mReceiver, filter);
		// Sent right after registering so any progress dialog left over from before is closed.
		sendBroadcast(new Intent("STOP_PROGRESS_BAR"));

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		stopped = true;
		stoppedTime = System.currentTimeMillis();
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back presses go to ScreenManager on both key down and key up, and the platform
			// default runs only when it declines them.
			if(mScreenManager.handleBackKey(event))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		} else
			return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mScreenManager.handleBackKey(event))
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt each time it opens, so items from the previous screen do not
		// accumulate. ScreenManager's return value decides whether the menu is shown.
		menu.clear();
		return mScreenManager.setupMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The More item goes to the default handling instead of ScreenManager.
		if(item.getItemId() == ScreenManager.MENU_ITEM_MORE)
			return super.onOptionsItemSelected(item);
		return mScreenManager.respondToMenuItem(item);
	}

	protected Dialog onCreateDialog(int id)
	{
		// Dialog ids 3, 4 and 5, passed to showDialog in this class, are all built by
		// ScreenManager.
		return mScreenManager.createDialog(id);
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context cxt, Intent intent)
		{
			if(intent.getAction().compareTo("NETWORK_REQUEST_COMPLETE") == 0)
			{
				// The stats hit is sent as a broadcast that comes back through this receiver to
				// the HIT_STATS_URL branch.
				sendBroadcast(new Intent("HIT_STATS_URL"));

				try
				{
					// Dialog 3 stays up for requests 2 and 14, which only refresh. dismissDialog
					// throws when the dialog was never shown, which the empty catch absorbs.
					if(NetworkHandler.getInstance().getRequestToProcess() != 2 && NetworkHandler.getInstance().getRequestToProcess() != 14)
					{
						dismissDialog(3);
						removeDialog(3);
					}
				} catch (Exception e)
				{
				}
				switch(NetworkHandler.getInstance().getRequestToProcess())
				{
				// Ends the fresh launch, so a recreation within the threshold reattaches. The
				// chain runs request 4 on HomePage.link, then the menu page with request 2, which
				// then refreshes.
				case 0:
					freshLaunch = false;
					NetworkHandler.getInstance().makeRequest(4, HomePage.link);
					break;
				case 3:
					mScreenManager.changeScreen(R.layout.story);
					break;
				case 4:
					mScreenManager.changeScreen(R.layout.menupage);
					SettingsPage.loadSettings();
					NetworkHandler.getInstance().makeRequest(2, "");
					break;
				case 6:
					// Video opens in a separate activity, with the layout and video view ids
					// passed as extras.
					Intent videoPageIntent = new Intent(mInstance, VideoPage.class);
					videoPageIntent.putExtra("LayoutID", R.layout.videopage);
					videoPageIntent.putExtra("VideoViewID", R.id.video_view);
					mInstance.startActivity(videoPageIntent); 
				
					 break;
				case 7:
					mScreenManager.changeScreen(R.layout.imagepage);
					break;
				case 8:
					mScreenManager.changeScreen(R.layout.animationpage);
					break;
				case 9:
					mScreenManager.changeScreen(R.layout.aboutpage);
					break;
				case 10:
					mScreenManager.changeScreen(R.layout.myreportpage);
					break;
				case 2:
				case 14:
					mScreenManager.refresh();
					break;
				case 12:
					// Only this request passes the extra true argument; the SELECT_NEWS_PROVIDER
					// branch opens the same layout without it.
					mScreenManager.changeScreen(R.layout.selectprovidercitypage,true);
					break;
				case 13:
					// The station screen is shown first, and completion of request 14 then
					// refreshes it.
					mScreenManager.changeScreen(R.layout.selectproviderstationpage);
					NetworkHandler.getInstance().makeRequest(14, "");
					break;
				}
			}
			else
				if(intent.getAction().compareTo("SHOW_LARGER_IMAGE") == 0)
					mInstance.showDialog(5);
				else
					if(intent.getAction().compareTo("HIDE_LARGER_IMAGE") == 0)
					{


						try
						{
							mInstance.removeDialog(5);
						} catch (Exception e)
						{
						}
					} else
						if(intent.getAction().compareTo("SELECT_NEWS_PROVIDER") == 0)
						{
							mScreenManager.changeScreen(R.layout.selectprovidercitypage);
						}
						else
							if(intent.getAction().compareTo("HIT_STATS_URL") == 0)
							{
								NetworkHandler.getInstance().hitStatsURL();
							}
							else
								if(intent.getAction().compareTo("RELOAD_STORY") == 0)
								{
									mScreenManager.changeScreen(R.layout.story);
								}
								else
									if(intent.getAction().compareTo("NETWORK_REQUEST_ERROR") == 0)
									{
										try
										{
											dismissDialog(3);
											removeDialog(3);
										} catch (Exception e)
										{
										}
										new NetworkDialog(mInstance, NetworkHandler.getInstance().getLastError());
									}
									else
										if(intent.getAction().compareTo("START_PROGRESS_BAR") == 0)
										{
											// Suppressed while multiple providers are enabled and
											// the splash is still showing.
											if(!(Globals.multipleProviders && Globals.atSplash))
												showDialog(3);
										}
										else
											if(intent.getAction().compareTo("STOP_PROGRESS_BAR") == 0)
											{
												// Dismiss and remove are tried separately, so a
												// failure in one still lets the other run.
												try
												{
													dismissDialog(3);
												} catch (Exception e)
												{
												}
												try
												{
													removeDialog(3);
												} catch (Exception e)
												{
												}
											} else
												if(intent.getAction().compareTo("QUIT_APP") == 0)
												{
													// Makes the next onCreate redo the full startup
													// instead of reattaching.
													freshLaunch = true;
													finish();
												}
		}
	};

	protected void onDestroy()
	{
		super.onDestroy();
	}

}

package com.galrevex.wtnh;

public final class R {
	
    public static final class attr {
    };

    
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int station_splash_landscape=0x7f020001;
        public static final int station_splash_portrait=0x7f020002;
    };

    public static final class layout {
        public static final int aboutpage=0x7f030000;
        public static final int accountsettingsdialog=0x7f030001;
        public static final int adbanner=0x7f030002;
        public static final int animationpage=0x7f030003;
        public static final int city_list_item=0x7f030004;
        public static final int confirm_tweet=0x7f030005;
        public static final int imagepage=0x7f030006;
        public static final int main=0x7f030007;
        public static final int menupage=0x7f030008;
        public static final int myreportpage=0x7f030009;
        public static final int pin_entry=0x7f03000a;
        public static final int pin_request=0x7f03000b;
        public static final int selectprovidercitypage=0x7f03000c;
        public static final int selectproviderstationpage=0x7f03000d;
        public static final int settingspage=0x7f03000e;
        public static final int simple_list_item=0x7f03000f;
        public static final int simple_spinner_dropdown_item=0x7f030010;
        public static final int simple_spinner_item=0x7f030011;
        public static final int station_item=0x7f030012;
        public static final int stationbanner=0x7f030013;
        public static final int stationsplash=0x7f030014;
        public static final int story=0x7f030015;
        public static final int story_item=0x7f030016;
        public static final int videopage=0x7f030017;
    };
    public static final class string {
        public static final int app_name=0x7f050016;
        public static final int Animation_Frame_Rate=0x7f050000;
        public static final int Enable_MNP=0x7f050001;
        public static final int Market_URL=0x7f050002;
        public static final int Lookup_URL=0x7f050003;
        public static final int MNP_Help_Text=0x7f050004;
        public static final int FacebookAppName=0x7f050005;
        public static final int FB_App_ID=0x7f050006;
        public static final int FB_Key=0x7f050007;
        public static final int FB_Secret_Key=0x7f050008;
        public static final int Twitter_Key=0x7f050009;
        public static final int Twitter_Secret_Key=0x7f05000a;
        public static final int TwitterURL=0x7f05000b;
        public static final int TwitterPrefix=0x7f05000c;
        public static final int TwitterFormat=0x7f05000d;
        public static final int EmailSubjectPrefix=0x7f05000e;
        public static final int StationContentFolder=0x7f05000f;
        public static final int MediaPrefix=0x7f050010;
        public static final int EmailSubjectLine=0x7f050011;
        public static final int news_provider_bootstrap_url=0x7f050012;
        public static final int about_url=0x7f050013;
        public static final int X_BUNDLE_ID_value=0x7f050014;
        public static final int X_BUNDLE_VERSION_value=0x7f050015;
        
    };
    public static final class id {
        public static final int aboutpagelayout=0x7f060000;
        public static final int aboutpagecontent=0x7f060001;
        public static final int about_versionlabel=0x7f060002;
        public static final int about_versionnumber=0x7f060003;
        public static final int about_currentProviderLabel=0x7f060004;
        public static final int about_currentProviderName=0x7f060005;
        public static final int adbanner_imagebutton=0x7f060006;
        public static final int animation_scroll_view=0x7f060007;
        public static final int animation_title=0x7f060008;
        public static final int animation_container=0x7f060009;
        public static final int animation_caption=0x7f06000a;
        public static final int animation_button=0x7f06000b;
        public static final int RelativeLayout01=0x7f06000c;
        public static final int city_state=0x7f06000d;
        public static final int zipcode=0x7f06000e;
        public static final int tweet_textview=0x7f06000f;
        public static final int update_status_button=0x7f060010;
        public static final int image_title=0x7f060011;
        public static final int image_imageview=0x7f060012;
        public static final int image_caption=0x7f060013;
        public static final int story_list=0x7f060014;
        public static final int myreportpage_title=0x7f060015;
        public static final int myreportpagelayout=0x7f060016;
        public static final int LinearLayout01=0x7f060017;
        public static final int enter_pin_edittext=0x7f060018;
        public static final int enter_pin_button=0x7f060019;
        public static final int cancel_enter_pin_button=0x7f06001a;
        public static final int twitter_authorization_webview=0x7f06001b;
        public static final int selectprovidercitypage=0x7f06001c;
        public static final int provider_title=0x7f06001d;
        public static final int search_edittext=0x7f06001e;
        public static final int hintview=0x7f06001f;
        public static final int compass_button=0x7f060020;
        public static final int gps_error=0x7f060021;
        public static final int citylist=0x7f060022;
        public static final int station_list=0x7f060024;
        public static final int provider_station_title=0x7f060023;
        public static final int settingspage_layout=0x7f060025;
        public static final int settingspage_spinner_layout=0x7f060026;
        public static final int simple_item_label=0x7f060027;
        public static final int simple_item_sublabel=0x7f060028;
        public static final int icon=0x7f060029;
        public static final int text_station=0x7f06002a;
        public static final int text_location=0x7f06002b;
        public static final int station_banner=0x7f06002c;
        public static final int refresh_button=0x7f06002d;
        public static final int station_logo=0x7f06002e;
        public static final int weatherbug_button=0x7f06002f;
        public static final int weather_icon=0x7f060030;
        public static final int weather_temp_f=0x7f060031;
        public static final int station_splash_screen=0x7f060032;
        public static final int story_webview=0x7f060033;
        public static final int text_title=0x7f060034;
        public static final int text_date=0x7f060035;
        public static final int video_view=0x7f060036;
    };
    
	public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int shake=0x7f040001;
    };
    
	public static final class videopage{
		public static final int banner=0x7f090000;
		public static final int ad=0x7f090001;
		
	};
    public static final class storypage{
    	public static final int banner=0x7f080000;
    	public static final int ad=0x7f080001;
    };
    public static final class imagepage{
    	public static final int banner=0x7f070000;
    	public static final int ad=0x7f070001;
    }
}

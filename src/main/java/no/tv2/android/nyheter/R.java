package no.tv2.android.nyheter;

public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int linear_interpolator=0x7f040001;
        public static final int rotate=0x7f040002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070003;
        public static final int blue=0x7f070001;
        public static final int grey=0x7f070004;
        /**  Color values used in style  
         */
        public static final int header_bg_gradient_end=0x7f070007;
        public static final int header_bg_gradient_start=0x7f070006;
        public static final int red=0x7f070000;
        public static final int transparent=0x7f070005;
        public static final int white=0x7f070002;
    }
    public static final class dimen {
        /**  General sizes used in style 
         */
        public static final int padding=0x7f080000;
        public static final int padding_double=0x7f080001;
        /**  Text sizes used in style 
         */
        public static final int text_size_large=0x7f080005;
        public static final int text_size_medium=0x7f080004;
        public static final int text_size_small=0x7f080003;
        public static final int text_size_xlarge=0x7f080006;
        public static final int text_size_xsmall=0x7f080002;
        public static final int text_size_xxxlarge=0x7f080007;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int background=0x7f020001;
        public static final int bg_transparent=0x7f020002;
        public static final int gradient_active=0x7f020003;
        public static final int gradient_default=0x7f020004;
        public static final int header_bg=0x7f020005;
        public static final int ico_apps=0x7f020006;
        public static final int ico_blog=0x7f020007;
        public static final int ico_feedback=0x7f020008;
        public static final int ico_feedback_w=0x7f020009;
        public static final int ico_house=0x7f02000a;
        public static final int ico_info=0x7f02000b;
        public static final int ico_live=0x7f02000c;
        public static final int ico_live_w=0x7f02000d;
        public static final int ico_logout=0x7f02000e;
        public static final int ico_news=0x7f02000f;
        public static final int ico_news_w=0x7f020010;
        public static final int ico_programs=0x7f020011;
        public static final int ico_programs_w=0x7f020012;
        public static final int ico_push=0x7f020013;
        public static final int ico_push_w=0x7f020014;
        public static final int ico_search=0x7f020015;
        public static final int ico_setting=0x7f020016;
        public static final int ico_share=0x7f020017;
        public static final int ico_share_fb=0x7f020018;
        public static final int ico_share_t=0x7f020019;
        public static final int ico_tips=0x7f02001a;
        public static final int ico_tips_w=0x7f02001b;
        public static final int ico_tv2=0x7f02001c;
        public static final int ico_video=0x7f02001d;
        public static final int ico_video_w=0x7f02001e;
        public static final int ico_weather=0x7f02001f;
        public static final int icon=0x7f020020;
        public static final int listrow_bg=0x7f020021;
        public static final int listrow_header_bg=0x7f020022;
        public static final int logo=0x7f020023;
        public static final int menu=0x7f020024;
        public static final int pip_off=0x7f020025;
        public static final int pip_on=0x7f020026;
        public static final int placeholder=0x7f020027;
        public static final int refresh=0x7f020028;
        public static final int sharebar_bg=0x7f020029;
        public static final int splash=0x7f02002a;
        public static final int storm=0x7f02002b;
        public static final int tabs_bg=0x7f02002c;
        public static final int video=0x7f02002d;
        public static final int weather1=0x7f02002e;
        public static final int weather10=0x7f02002f;
        public static final int weather11=0x7f020030;
        public static final int weather12=0x7f020031;
        public static final int weather13=0x7f020032;
        public static final int weather14=0x7f020033;
        public static final int weather15=0x7f020034;
        public static final int weather2=0x7f020035;
        public static final int weather20=0x7f020036;
        public static final int weather21=0x7f020037;
        public static final int weather22=0x7f020038;
        public static final int weather23=0x7f020039;
        public static final int weather24=0x7f02003a;
        public static final int weather25=0x7f02003b;
        public static final int weather26=0x7f02003c;
        public static final int weather3=0x7f02003d;
        public static final int weather4=0x7f02003e;
        public static final int weather5=0x7f02003f;
        public static final int weather6=0x7f020040;
        public static final int weather7=0x7f020041;
        public static final int weather8=0x7f020042;
        public static final int weather9=0x7f020043;
        public static final int weather_bg=0x7f020044;
        public static final int weathere00=0x7f020045;
        public static final int weathere05=0x7f020046;
        public static final int weathere10=0x7f020047;
        public static final int weathere15=0x7f020048;
        public static final int weathere20=0x7f020049;
        public static final int weathere25=0x7f02004a;
        public static final int weathere30=0x7f02004b;
        public static final int weathere35=0x7f02004c;
        public static final int weathere40=0x7f02004d;
        public static final int weathere45=0x7f02004e;
        public static final int weathere50=0x7f02004f;
        public static final int weathere55=0x7f020050;
        public static final int weathere60=0x7f020051;
        public static final int weathere65=0x7f020052;
        public static final int weathern00=0x7f020053;
        public static final int weathern05=0x7f020054;
        public static final int weathern10=0x7f020055;
        public static final int weathern15=0x7f020056;
        public static final int weathern20=0x7f020057;
        public static final int weathern25=0x7f020058;
        public static final int weathern30=0x7f020059;
        public static final int weathern35=0x7f02005a;
        public static final int weathern40=0x7f02005b;
        public static final int weathern45=0x7f02005c;
        public static final int weathern50=0x7f02005d;
        public static final int weathern55=0x7f02005e;
        public static final int weathern60=0x7f02005f;
        public static final int weathern65=0x7f020060;
        public static final int weatherne00=0x7f020061;
        public static final int weatherne05=0x7f020062;
        public static final int weatherne10=0x7f020063;
        public static final int weatherne15=0x7f020064;
        public static final int weatherne20=0x7f020065;
        public static final int weatherne25=0x7f020066;
        public static final int weatherne30=0x7f020067;
        public static final int weatherne35=0x7f020068;
        public static final int weatherne40=0x7f020069;
        public static final int weatherne45=0x7f02006a;
        public static final int weatherne50=0x7f02006b;
        public static final int weatherne55=0x7f02006c;
        public static final int weatherne60=0x7f02006d;
        public static final int weatherne65=0x7f02006e;
        public static final int weathernw00=0x7f02006f;
        public static final int weathernw05=0x7f020070;
        public static final int weathernw10=0x7f020071;
        public static final int weathernw15=0x7f020072;
        public static final int weathernw20=0x7f020073;
        public static final int weathernw25=0x7f020074;
        public static final int weathernw30=0x7f020075;
        public static final int weathernw35=0x7f020076;
        public static final int weathernw40=0x7f020077;
        public static final int weathernw45=0x7f020078;
        public static final int weathernw50=0x7f020079;
        public static final int weathernw55=0x7f02007a;
        public static final int weathernw60=0x7f02007b;
        public static final int weathernw65=0x7f02007c;
        public static final int weathers00=0x7f02007d;
        public static final int weathers05=0x7f02007e;
        public static final int weathers10=0x7f02007f;
        public static final int weathers15=0x7f020080;
        public static final int weathers20=0x7f020081;
        public static final int weathers25=0x7f020082;
        public static final int weathers30=0x7f020083;
        public static final int weathers35=0x7f020084;
        public static final int weathers40=0x7f020085;
        public static final int weathers45=0x7f020086;
        public static final int weathers50=0x7f020087;
        public static final int weathers55=0x7f020088;
        public static final int weathers60=0x7f020089;
        public static final int weathers65=0x7f02008a;
        public static final int weatherse00=0x7f02008b;
        public static final int weatherse05=0x7f02008c;
        public static final int weatherse10=0x7f02008d;
        public static final int weatherse15=0x7f02008e;
        public static final int weatherse20=0x7f02008f;
        public static final int weatherse25=0x7f020090;
        public static final int weatherse30=0x7f020091;
        public static final int weatherse35=0x7f020092;
        public static final int weatherse40=0x7f020093;
        public static final int weatherse45=0x7f020094;
        public static final int weatherse50=0x7f020095;
        public static final int weatherse55=0x7f020096;
        public static final int weatherse60=0x7f020097;
        public static final int weatherse65=0x7f020098;
        public static final int weathersw00=0x7f020099;
        public static final int weathersw05=0x7f02009a;
        public static final int weathersw10=0x7f02009b;
        public static final int weathersw15=0x7f02009c;
        public static final int weathersw20=0x7f02009d;
        public static final int weathersw25=0x7f02009e;
        public static final int weathersw30=0x7f02009f;
        public static final int weathersw35=0x7f0200a0;
        public static final int weathersw40=0x7f0200a1;
        public static final int weathersw45=0x7f0200a2;
        public static final int weathersw50=0x7f0200a3;
        public static final int weathersw55=0x7f0200a4;
        public static final int weathersw60=0x7f0200a5;
        public static final int weathersw65=0x7f0200a6;
        public static final int weatherw00=0x7f0200a7;
        public static final int weatherw05=0x7f0200a8;
        public static final int weatherw10=0x7f0200a9;
        public static final int weatherw15=0x7f0200aa;
        public static final int weatherw20=0x7f0200ab;
        public static final int weatherw25=0x7f0200ac;
        public static final int weatherw30=0x7f0200ad;
        public static final int weatherw35=0x7f0200ae;
        public static final int weatherw40=0x7f0200af;
        public static final int weatherw45=0x7f0200b0;
        public static final int weatherw50=0x7f0200b1;
        public static final int weatherw55=0x7f0200b2;
        public static final int weatherw60=0x7f0200b3;
        public static final int weatherw65=0x7f0200b4;
        public static final int widget_bg=0x7f0200b5;
    }
    public static final class id {
        /**  Push 
         */
        public static final int chxActive=0x7f0b0012;
        /**  Coverflow 
         */
        public static final int coverflow=0x7f0b000f;
        public static final int coverflowPips=0x7f0b0010;
        public static final int coverflowPipsOn=0x7f0b0003;
        /**  Header 
         */
        public static final int header=0x7f0b0004;
        public static final int homeButton=0x7f0b0005;
        /**  List listrow 
         */
        public static final int icon=0x7f0b0000;
        public static final int icon_video=0x7f0b0002;
        /**  Category listrow 
         */
        public static final int label=0x7f0b0001;
        public static final int login_but_login=0x7f0b000c;
        public static final int login_but_new=0x7f0b000d;
        /**  Login 
         */
        public static final int login_passw=0x7f0b000b;
        public static final int login_user=0x7f0b000a;
        public static final int menuButton=0x7f0b0008;
        /**  Main menu items 
         */
        public static final int menu_about=0x7f0b0032;
        public static final int menu_apps=0x7f0b0034;
        public static final int menu_blog=0x7f0b002f;
        public static final int menu_feedback=0x7f0b0035;
        public static final int menu_livesound=0x7f0b002e;
        public static final int menu_opentv2no=0x7f0b0031;
        public static final int menu_push=0x7f0b0037;
        public static final int menu_settings=0x7f0b0036;
        public static final int menu_tips=0x7f0b0033;
        public static final int menu_weather=0x7f0b0030;
        /**  Popup notification 
         */
        public static final int notificationButton=0x7f0b001b;
        public static final int notificationContainer=0x7f0b0018;
        public static final int notificationMsg=0x7f0b001a;
        public static final int notificationTitle=0x7f0b0019;
        public static final int progressbar=0x7f0b0025;
        public static final int refreshButton=0x7f0b0007;
        /**  Setting 
         */
        public static final int setting_account_btn=0x7f0b0016;
        public static final int setting_account_login_btn=0x7f0b0014;
        public static final int setting_account_logout_btn=0x7f0b0015;
        public static final int setting_account_status_header=0x7f0b0013;
        public static final int setting_weather_spinner=0x7f0b0017;
        /**  Share bar 
         */
        public static final int sharebar=0x7f0b0027;
        public static final int sharebar_fb=0x7f0b0028;
        public static final int sharebar_share=0x7f0b002a;
        public static final int sharebar_t=0x7f0b0029;
        /**  Video 
         */
        public static final int time=0x7f0b0009;
        public static final int title=0x7f0b0006;
        /**  Push listrow item 
         */
        public static final int txtitemName=0x7f0b0011;
        /**  VideoView 
         */
        public static final int videoview=0x7f0b001c;
        /**  Weather 
         */
        public static final int weather=0x7f0b000e;
        public static final int weather_logo=0x7f0b001e;
        public static final int weather_symbol=0x7f0b001f;
        public static final int weather_symbol_txt=0x7f0b001d;
        public static final int weather_temperature=0x7f0b0021;
        public static final int weather_temperature_txt=0x7f0b0020;
        public static final int weather_wind=0x7f0b0024;
        public static final int weather_wind_symbol=0x7f0b0023;
        public static final int weather_wind_txt=0x7f0b0022;
        /**  Webview 
         */
        public static final int webview=0x7f0b0026;
        /**  Widget 
         */
        public static final int widgetBg=0x7f0b002b;
        public static final int widgetDate=0x7f0b002c;
        public static final int widgetText=0x7f0b002d;
    }
    public static final class layout {
        public static final int coverflow=0x7f030000;
        public static final int coverflow_pip_off=0x7f030001;
        public static final int coverflow_pip_on=0x7f030002;
        public static final int header=0x7f030003;
        public static final int listrow=0x7f030004;
        public static final int listrow_category=0x7f030005;
        public static final int listrow_header=0x7f030006;
        public static final int login=0x7f030007;
        public static final int main=0x7f030008;
        public static final int main_subcategory=0x7f030009;
        public static final int programs=0x7f03000a;
        public static final int push=0x7f03000b;
        public static final int push_list_item=0x7f03000c;
        public static final int settings=0x7f03000d;
        public static final int splash=0x7f03000e;
        public static final int videoview=0x7f03000f;
        public static final int weather=0x7f030010;
        public static final int webview=0x7f030011;
        public static final int webview_no_header=0x7f030012;
        public static final int widget_news=0x7f030013;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class string {
        public static final int app_label=0x7f060036;
        public static final int app_name=0x7f060000;
        /**  Tabbar 
         */
        public static final int tab_home=0x7f060001;
        public static final int tab_live=0x7f060005;
        public static final int tab_news=0x7f060002;
        public static final int tab_programs=0x7f060004;
        public static final int tab_video=0x7f060003;
        /**  Menu 
         */
        public static final int title_about=0x7f06000c;
        public static final int title_account=0x7f060012;
        public static final int title_apps=0x7f06000d;
        public static final int title_blogg=0x7f06000b;
        public static final int title_feedback=0x7f060011;
        public static final int title_live=0x7f060009;
        public static final int title_livesound=0x7f06000a;
        public static final int title_login=0x7f060015;
        public static final int title_logout=0x7f06000e;
        public static final int title_news=0x7f060006;
        public static final int title_opentv2no=0x7f060016;
        public static final int title_programs=0x7f060008;
        public static final int title_push=0x7f060017;
        public static final int title_search=0x7f06000f;
        public static final int title_settings=0x7f060014;
        public static final int title_tips=0x7f060010;
        public static final int title_video=0x7f060007;
        public static final int title_weather=0x7f060013;
        public static final int list_header_category=0x7f06002a;
        public static final int date_years_ago=0x7f06002b;
        public static final int date_days_ago=0x7f06002c;
        public static final int date_yesterday=0x7f06002d;
        public static final int date_hours_ago=0x7f06002e;
        public static final int date_hour_ago=0x7f06002f;
        public static final int date_minutes_ago=0x7f060030;
        public static final int date_now=0x7f060031;
        public static final int widget_error_no_connection=0x7f060032;
        public static final int widget_error_no_items=0x7f060033;
        public static final int widget_error=0x7f060034;
        public static final int search_hint=0x7f060035;
        public static final int settings_account_status=0x7f06001e;
        public static final int settings_account_not_logged_in=0x7f06001f;
        public static final int login_username=0x7f060018;
        public static final int login_username_hint=0x7f060019;
        public static final int login_password_hint=0x7f06001a;
        public static final int login_btn_login=0x7f06001b;
        public static final int login_btn_logout=0x7f06001c;
        public static final int login_btn_new_user=0x7f06001d;
        /**  Settings 
         */
        public static final int settings_weather=0x7f060020;
        public static final int setting_weather_pos_0=0x7f060021;
        public static final int settings_weather_info=0x7f060022;
        public static final int push_info=0x7f060023;
        public static final int push_default=0x7f060024;
        public static final int dialog_error_no_connection=0x7f060025;
        public static final int dialog_error_no_connection_btn=0x7f060026;
        public static final int toast_data_loading=0x7f060027;
        public static final int toast_page_loading=0x7f060028;
        public static final int toast_weather_failed=0x7f060029;
    }
    public static final class style {
        /**  Header 
         */
        public static final int header=0x7f090000;
        public static final int headerLogo=0x7f090001;
        public static final int headerTitle=0x7f090002;
        public static final int headerRefresh=0x7f090003;
        public static final int headerMenu=0x7f090004;
        /**  List listrow 
         */
        public static final int listrow=0x7f090006;
        public static final int listrowHeader=0x7f090005;
        public static final int listrowIcon=0x7f090007;
        public static final int listrowIconVideo=0x7f090008;
        public static final int listrowTime=0x7f090009;
        public static final int listrowLabel=0x7f09000a;
        public static final int listrowCategoryIcon=0x7f09000b;
        public static final int listrowCategoryLabel=0x7f09000c;
        public static final int listrowCategoryArrow=0x7f09000d;
        /**  Share bar 
         */
        public static final int sharebar=0x7f09000e;
        public static final int sharebarIcon=0x7f09000f;
    }
    public static final class xml {
        /**  Search config 
         */
        public static final int searchable=0x7f050000;
        /**  Widget info 
         */
        public static final int widget_news=0x7f050001;
    }
}

package com.zenlevan.android;

public final class R {
	public static final class array {
		public static final int array_suppotedmail=0x7f070006;
		public static final int countries=0x7f070005;
		public static final int fileTypes=0x7f070004;
		public static final int synmode_options_key=0x7f070000;
		public static final int synmode_options_key2=0x7f070001;
		public static final int synmode_options_value=0x7f070003;
		public static final int synmode_options_value2=0x7f070002;
	}
	public static final class attr {
	}
	public static final class style{
		public static final int AppTheme=0x7f0b000a;
		public static final int CustomWindowTitle=0x7f0b0001;
		public static final int CustomWindowTitleBackground=0x7f0b0000;
		public static final int CustomWindowTitleText=0x7f0b0002;
		public static final int PreferenceList=0x7f0b0006;
		public static final int PreferenceListHeader=0x7f0b0005;
		public static final int TitleTheme=0x7f0b0003;
		public static final int TitleTheme2=0x7f0b0004;
		public static final int resfilestyle = 0x7f0b0008;
		public static final int preference = 0x7f0b0007;
		public static final int normalText = 0x7f0b0009;
	}
	public static final class color{
		public static final int white=0x7f080000;
		public static final int green=0x7f080001;
		public static final int lightgreen=0x7f080002;
		public static final int lightgray=0x7f080003;
		public static final int gray=0x7f080004;
		public static final int darkgrey=0x7f080005;
		public static final int black=0x7f080006;
		public static final int background=0x7f080007;
		public static final int red=0x7f080008;
		public static final int dred=0x7f080009;
		public static final int background2 = 0x7f08000a;
		public static final int color_background = 0x7f08000b;
	}
	public static final class dimen{
		public static final int activity_horizontal_margin=0x7f090000;
		public static final int activity_vertical_margin=0x7f090001;
	}
	public static final class drawable{
		public static final int confirmbackground = 0x7f020016;
		public static final int folder = 0x7f020020;
		public static final int apk = 0x7f020001;
		public static final int contacts = 0x7f020017;
		public static final int desktop = 0x7f020018;
		public static final int excel = 0x7f02001b;
		public static final int infotitle2 = 0x7f020027;
		public static final int fla = 0x7f02001f;
		public static final int html = 0x7f020021;
		public static final int image = 0x7f020023;
		public static final int music = 0x7f020040;
		public static final int shap_pinyin_up = 0x7f020057;
		public static final int call = 0x7f02000e;
		public static final int pdf = 0x7f02004a;
		public static final int ppt = 0x7f020050;
		public static final int sms = 0x7f020059;
		public static final int tab_indicator = 0x7f02005e;
		public static final int url = 0x7f020066;
		public static final int video = 0x7f02006b;
		public static final int word = 0x7f02006e;
		public static final int z_arrow_down = 0x7f02006f;
		public static final int button = 0x7f02000a;
		public static final int background = 0x7f020005;
		public static final int divider = 0x7f02001a;
		public static final int title_background = 0x7f020063;
		public static final int zip = 0x7f020071;
		public static final int rar = 0x7f020052;
		public static final int txt = 0x7f020064;
		public static final int picture = 0x7f02004d;
		public static final int file = 0x7f02001d;
		public static final int exe = 0x7f02001c;
		public static final int recent = 0x7f020053;
		public static final int link = 0x7f020039;
		public static final int android = 0x7f020000;
		public static final int loading_16_16 = 0x7f02003a;
		public static final int mydocuments = 0x7f020041;
		public static final int audio = 0x7f020002;
		public static final int avi = 0x7f020003;
		public static final int psd = 0x7f020051;
		public static final int mpeg = 0x7f02003e;
		public static final int mov = 0x7f02003c;
		public static final int filedirectory = 0x7f02001e;
		public static final int msi = 0x7f02003f;
		public static final int mp3 = 0x7f02003d;
		public static final int pagelogo = 0x7f020047;
		public static final int refresh = 0x7f020054;
		public static final int back = 0x7f020004;
		public static final int newdir = 0x7f020046;
		public static final int sync_button = 0x7f02005a;
		public static final int kp_button_pressed = 0x7f02002a;
		public static final int sync_button_normal = 0x7f02005b;
		public static final int sync_button_pressed = 0x7f02005c;
		public static final int sync_button_selected = 0x7f02005d;
		public static final int chat_default = 0x7f02000f;
		public static final int chat_default2 = 0x7f020010;
		public static final int chat_item_back = 0x7f020011;
		public static final int chat_item_right = 0x7f020012;
		
		public static final int tab_normal=0x7f02005f;
		public static final int tab_selected=0x7f020060;
		public static final int tab_selected_2=0x7f020062;
		public static final int tab_selected_1=0x7f020061;
		public static final int bg_pinyin_item = 0x7f020006;
		public static final int bg_pinyin_panel = 0x7f020007;
		public static final int shap_pinyin_down = 0x7f020056;
		public static final int imp01 = 0x7f020024;
		public static final int imp02 = 0x7f020025;
		public static final int imp03 = 0x7f020026;
		public static final int iphone = 0x7f020029;
		public static final int ipad = 0x7f020028;
		public static final int pc_on = 0x7f020048;
		public static final int pc_udp = 0x7f020049;
		public static final int power_off = 0x7f02004e;
		public static final int power_on = 0x7f02004f;
		public static final int icon = 0x7f020022;
		public static final int netdrive_icon = 0x7f020042;
		public static final int picker_selected = 0x7f02004c;
		
		public static final int bottom_button_middle_pressed = 0x7f020009;
		public static final int button_selected = 0x7f02000d;
		public static final int black = 0x7f020008;
		public static final int vdisk_mobile_bg = 0x7f02006a;
		public static final int chatgroup_bg = 0x7f020013;
		public static final int button_normal = 0x7f02000b;
		public static final int button_pressed = 0x7f02000c;
		public static final int vdisk_logo = 0x7f020069;
		public static final int vdisk_btn_unselected = 0x7f020068;
		public static final int vdisk_background_login_div_bg = 0x7f020067;
		public static final int kp_qq_icon = 0x7f020033;
		public static final int kp_qq_login_bg_normal = 0x7f020034;
		public static final int chatgroup_down = 0x7f020014;
		public static final int chatgroup_right = 0x7f020015;
		public static final int people = 0x7f02004b;
		public static final int netdrive_vdisk = 0x7f020045;
		public static final int skydrive_folder_image = 0x7f020058;
		public static final int netdrive_skydrive = 0x7f020043;
		
		public static final int disk                     = 0x7f020019;

		/*·KuaiPan相关图片*/
		public static final int kp_divider               = 0x7f02002b;
		public static final int kp_extend                = 0x7f02002c;
		public static final int kp_first_time_bg_normal  = 0x7f02002d;
		public static final int kp_login_title           = 0x7f020030;
		public static final int kp_login_edittext_focused = 0x7f02002e;
		public static final int kp_login_edittext_normal = 0x7f02002f;
		public static final int kp_logo                  = 0x7f020031;
		public static final int kp_logo_icon             = 0x7f020032;
		public static final int kp_register_button       = 0x7f020035;
		public static final int kp_selector_button_white = 0x7f020037;
		public static final int kp_selector_edittext_background = 0x7f020038;
		public static final int kp_selector_button       = 0x7f020036;
		public static final int remlogo                  = 0x7f020055;
		public static final int midi                     = 0x7f02003b;
		public static final int netdrive_skydrive_logo   = 0x7f020044;
		public static final int upload                   = 0x7f020065;
		public static final int wav                      = 0x7f02006c;
		public static final int wma                      = 0x7f02006d;
		public static final int z_arrow_up               = 0x7f020070;
	}
	
	public static final class anim{
		public static final int anim_in=0x7f040000;
		public static final int anim_out=0x7f040001;
		public static final int push_left_in=0x7f040002;
		public static final int push_left_out=0x7f040003;
	}
	public static final class raw 
	{
		public static final int android=0x7f060000;
		public static final int resfile=0x7f060002;
		public static final int global=0x7f060001;
	}
	public static final class menu{
		public static final int kp__welcome=0x7f0c0000;
	}
	public static final class id{
		public static final int goneLayout		= 0x7f0d002a;
		public static final int main_contacts_layout	= 0x7f0d00fa;
		public static final int main_contacts_image		= 0x7f0d00fc;
		public static final int main_contacts_txt_layout= 0x7f0d00fd;
		public static final int main_contacts_localnum	= 0x7f0d00fe;
		public static final int main_contacts_netnum	= 0x7f0d00ff;
		public static final int main_contacts_lastsync	= 0x7f0d0100;
		
		public static final int main_sms_layout			= 0x7f0d0101;
		public static final int main_sms_image			= 0x7f0d0103;
		public static final int main_sms_txt_layout		= 0x7f0d0104;
		public static final int main_sms_localnum		= 0x7f0d0105;
		public static final int main_sms_netnum			= 0x7f0d0106;
		public static final int main_sms_lastsync		= 0x7f0d0107;
		
		public static final int main_call_layout	= 0x7f0d0108;
		public static final int main_call_image		= 0x7f0d010a;
		public static final int main_call_txt_layout= 0x7f0d010b;
		public static final int main_call_localnum	= 0x7f0d010c;
		public static final int main_call_netnum	= 0x7f0d010d;
		public static final int main_call_lastsync	= 0x7f0d010e;
		
		public static final int btn_refresh		= 0x7f0d00f3;
		public static final int btn_add     	= 0x7f0d00f1;
		public static final int btn_back     	= 0x7f0d00f4;
		public static final int log_test_null	= 0x7f0d00f5;
		public static final int log_date		= 0x7f0d00f7;
		public static final int log_state		= 0x7f0d00f8;
		public static final int log_data		= 0x7f0d00f9;

		public static final int tv_64 = 0x7f0d003b;
		public static final int tv_A = 0x7f0d003c;
		public static final int tv_B = 0x7f0d003d;
		public static final int tv_C = 0x7f0d003e;
		public static final int tv_D = 0x7f0d003f;
		public static final int tv_E = 0x7f0d0040;
		public static final int tv_F = 0x7f0d0041;
		public static final int tv_G = 0x7f0d0042;
		public static final int tv_H = 0x7f0d0043;
		public static final int tv_I = 0x7f0d0044;
		public static final int tv_J = 0x7f0d0045;
		public static final int tv_K = 0x7f0d0046;
		public static final int tv_L = 0x7f0d0047;
		public static final int tv_M = 0x7f0d0048;
		public static final int tv_N = 0x7f0d0049;
		public static final int tv_O = 0x7f0d004a;
		public static final int tv_P = 0x7f0d004b;
		public static final int tv_Q = 0x7f0d004c;
		public static final int tv_R = 0x7f0d004d;
		public static final int tv_S = 0x7f0d004e;
		public static final int tv_T = 0x7f0d004f;
		public static final int tv_U = 0x7f0d0050;
		public static final int tv_V = 0x7f0d0051;
		public static final int tv_W = 0x7f0d0052;
		public static final int tv_X = 0x7f0d0053;
		public static final int tv_Y = 0x7f0d0054;
		public static final int tv_Z = 0x7f0d0055;
		public static final int Otherfile_beizhuBut             = 0x7f0d007c;
		public static final int otherbeizhuInfo             = 0x7f0d007e;
		public static final int otherbzok              = 0x7f0d007f;
		public static final int otherbzcancel             = 0x7f0d0080;
		public static final int picfile_main             = 0x7f0d00c5;
		
		
		public static final int tableRow1 = 0x7f0d00fb;
		public static final int tableRow2 = 0x7f0d0102;
		public static final int tableRow3 = 0x7f0d0109;
		public static final int NopictureTextView = 0x7f0d0004;
		public static final int muiclistestyle             = 0x7f0d00b1;
		public static final int musicfilebzlayout         = 0x7f0d0059; 
		public static final int musicfile_beizhuBut      = 0x7f0d00b8; 
		public static final int musicbzok                  = 0x7f0d005b; 
		public static final int musicbzcancel             = 0x7f0d005c;
		public static final int musicfile_main              = 0x7f0d0038;
		public static final int musicName             = 0x7f0d00bb;
		public static final int musicItemImage             = 0x7f0d00ba;
		public static final int musicItemUploaded          = 0x7f0d00bd;
		public static final int musicItemChecked          = 0x7f0d00bc;
		public static final int musicbeizhuInfo            = 0x7f0d005a;
		public static final int chkall                 = 0x7f0d00da;
		public static final int linearLayout1             = 0x7f0d0068; 
		public static final int linearLayout2             = 0x7f0d0069; 
		public static final int linearLayout3               = 0x7f0d006c;
		public static final int btn_previousPage            = 0x7f0d0072;
		public static final int progressBar                 = 0x7f0d006e;
		public static final int loading                     = 0x7f0d006d;
		public static final int btn_nextPage                = 0x7f0d0075;
		public static final int btn_cancel                  = 0x7f0d0063;
		public static final int tv_cancel                   = 0x7f0d0066;
		public static final int tv_bottom                   = 0x7f0d0067;
		public static final int down_load                   = 0x7f0d006b;
		public static final int image                   = 0x7f0d006a;
		public static final int DownloadProgress           = 0x7f0d0065;
		public static final int DownloadPercent           = 0x7f0d0064;
		public static final int btn_accept           = 0x7f0d005f;
		public static final int btn_refuse           = 0x7f0d0060;
		public static final int listview           = 0x7f0d0061;
		public static final int btn_selectall           = 0x7f0d0056;
		public static final int btn_unselectall           = 0x7f0d0057;
		public static final int btn_remark           = 0x7f0d0058;
		public static final int muichk_list           = 0x7f0d00c1;
		public static final int musicItemImage_list           = 0x7f0d00be;
		public static final int musicName_list           = 0x7f0d00bf;
		public static final int musicInfo_list           = 0x7f0d00c0;
		public static final int picfilebzlayout           = 0x7f0d00ca;
		public static final int picfile_beizhuBut           = 0x7f0d00c9;
		public static final int picbeizhuInfo           = 0x7f0d00cb;
		public static final int picbzok           = 0x7f0d00cc;
		public static final int picbzcancel           = 0x7f0d00cd;
		public static final int gridview            = 0x7f0d0000;
		public static final int videoItemImage           = 0x7f0d0131;
		public static final int videoItemUploaded        = 0x7f0d0134;
		public static final int videoItemChecked         = 0x7f0d0133;
		public static final int videobeizhuInfo          = 0x7f0d012e;		
		public static final int videobzok                 = 0x7f0d012f;
		public static final int videobzcancel            = 0x7f0d0130;		
		public static final int videoimagestyle          = 0x7f0d0128;
		public static final int videogridview            = 0x7f0d0005;	
		public static final int videoName                = 0x7f0d0132;	
		public static final int videoName_list           = 0x7f0d0136;	
		public static final int videoInfo_list           = 0x7f0d0137;	
		public static final int videofilebzlayout        = 0x7f0d012d;	
		public static final int videofile_beizhuBut      = 0x7f0d012b; 
		public static final int videofile_main           = 0x7f0d0127;		
		public static final int UnselectAllButton        = 0x7f0d00c8;		
		public static final int SelectAllButton          = 0x7f0d00c7;		
		public static final int videoItemImage_list      = 0x7f0d0135;	
		public static final int videochk_list            = 0x7f0d0138;	
		
		public static final int NoComputerTextView2     = 0x7f0d002c;	
		
		public static final int notButtonresfile_list     = 0x7f0d00dd;
		public static final int submitresfile_list          = 0x7f0d00dc;
		public static final int resfilebeizhu_content     = 0x7f0d00db;
		public static final int resfileItemImage_list        = 0x7f0d00de;
		public static final int resfileName_list               = 0x7f0d00df;
		public static final int resfileSize_list                 = 0x7f0d00e0;
		public static final int resfilechk_list                 = 0x7f0d00e1;
		
		public static final int sendfileTitle                  = 0x7f0d00e2;
		public static final int sendfilePercent                  = 0x7f0d00e3;
		public static final int sendfileProgress                  = 0x7f0d00e4;
		
		public static final int picturegridview            = 0x7f0d0003;	
		public static final int activity_select_login_layout           = 0x7f0d0093;	
		public static final int activity_select_login_qqlogin          = 0x7f0d0094;
		
		public static final int activity_login_register_id_title                = 0x7f0d0089;
		public static final int activity_login_register_id_legal               = 0x7f0d0092;
		public static final int SelectAllButtonmusic_list = 0x7f0d00b6;
		public static final int UnselectAllButtonmusic_list = 0x7f0d00b7;
		public static final int UploadButtonmusic_list = 0x7f0d00b9;
		public static final int music_gridview            = 0x7f0d00b2;
		public static final int picture_gridview1        = 0x7f0d00c6;
		public static final int RefreshButton             = 0x7f0d0074;  
		public static final int UploadButton              = 0x7f0d0070;
		public static final int ParentButton                  = 0x7f0d0073;
		public static final int UploadButtonmusic				= 0x7f0d00b5;
		public static final int UploadButtonvideo					= 0x7f0d0126;	
		
		public static final int f_name = 0x7f0d0112;
		public static final int reg_zhu1 = 0x7f0d0121;
		public static final int kp_add = 0x7f0d009a;
		public static final int imagestyle = 0x7f0d007a;
		public static final int musicgridview = 0x7f0d0001;
		public static final int otherfile_main = 0x7f0d0079;
		public static final int btn_upload                 = 0x7f0d00f2;
		public static final int ItemImage                 = 0x7f0d0007;
		public static final int ItemInfo                 = 0x7f0d002e;
		public static final int kp_refresh 			= 0x7f0d009c;
		public static final int kp_upload 			= 0x7f0d009b;
		public static final int kp_itemIcon 		= 0x7f0d0095;
		public static final int kp_itemText 		= 0x7f0d0097;
		public static final int kuaipanlinear  = 0x7f0d0096;
		public static final int showImage      = 0x7f0d0098;
		public static final int NomusicTextView = 0x7f0d0002;
		public static final int NovideoTextView = 0x7f0d0006;
		public static final int tv_filedate    = 0x7f0d001d;
		public static final int UnselectAllButtonvideo  = 0x7f0d0125;
		
		public static final int ComputersListView        = 0x7f0d0029;
		public static final int NoComputerTextView       = 0x7f0d002b;
		
		public static final int PathText       		= 0x7f0d006f;
		
		public static final int mnuFunction              = 0x7f0d00aa;
		public static final int suggestions              = 0x7f0d00ac;
		public static final int systemsetting            = 0x7f0d00ad;
		public static final int about                    = 0x7f0d00ae;
		public static final int update                   = 0x7f0d00ab;
		public static final int menu_login               = 0x7f0d00af;
		public static final int menu_logout              = 0x7f0d00b0;
		public static final int devicetitle              = 0x7f0d00a4;
		public static final int img                      = 0x7f0d00a3;
		public static final int info                     = 0x7f0d00a5;
		public static final int login_user_id            = 0x7f0d00a6;
		public static final int login_user_password      = 0x7f0d00a7;
		public static final int login_button             = 0x7f0d00a8;
		public static final int ll_pinyin                = 0x7f0d003a;
		public static final int descriptionEditText      = 0x7f0d00e8;
		public static final int saveButton               = 0x7f0d00e9;
		public static final int cancelButton             = 0x7f0d00ea;
		public static final int nameEditText             = 0x7f0d00e6;
		public static final int textView1             = 0x7f0d00e5;
		public static final int textView2             = 0x7f0d00e7;
		public static final int typeTextView             = 0x7f0d00ed;
		public static final int nameTextView               = 0x7f0d00ec;
		public static final int descriptionTextView             = 0x7f0d00ef;
		public static final int skyDriveItemIcon    = 0x7f0d00ee;
		
		public static final int tv_buttom    = 0x7f0d001a;
		public static final int iv_icon    = 0x7f0d000d;
		public static final int btn_file    = 0x7f0d000a;
		public static final int et_content    = 0x7f0d000b;
		public static final int btn_send    = 0x7f0d000c;
		public static final int ll_friend    = 0x7f0d0025;
		public static final int tv_online    = 0x7f0d0026;
		public static final int tv_read    = 0x7f0d0027;
		public static final int ll_group    = 0x7f0d0028;
		public static final int btn_more    = 0x7f0d001f;
		public static final int tv_content    = 0x7f0d0011;
		public static final int tv_date    = 0x7f0d0012;
		public static final int iv_direction    = 0x7f0d000f;
		public static final int rl_text    = 0x7f0d0010;
		public static final int pb_progress    = 0x7f0d0020;
		public static final int rl_file    = 0x7f0d0013;
		public static final int tv_title    = 0x7f0d0014;
		public static final int tv_filename    = 0x7f0d0015;
		public static final int rl_progress    = 0x7f0d0016;
		public static final int ll_progress1    = 0x7f0d0017;
		public static final int tv_percent_live    = 0x7f0d0018;
		public static final int tv_percent_ok    = 0x7f0d0019;
		public static final int tv_percent    = 0x7f0d001b;
		public static final int btn_open    = 0x7f0d001c;
		public static final int et_username    = 0x7f0d0022;
		public static final int et_password    = 0x7f0d0023;
		public static final int btn_ok    = 0x7f0d0024;
		public static final int tv_server    = 0x7f0d0021;
		public static final int DownloadTitle    = 0x7f0d0062;
		public static final int bnt_open    = 0x7f0d001e;
		public static final int tv_name    = 0x7f0d000e;
		public static final int ItemText    = 0x7f0d0008;
		public static final int ItemTextInfo    = 0x7f0d0083;
		
		public static final int KP_UploadBottom    = 0x7f0d00a0;
		public static final int KP_UploadTitle    = 0x7f0d009e;
		public static final int KP_UploadPercent    = 0x7f0d009f;
		public static final int KP_UploadProgress    = 0x7f0d00a1;
		public static final int KP_UploadCancel    = 0x7f0d00a2;
		
		public static final int close_PC    = 0x7f0d0036;
		public static final int file_button    = 0x7f0d0031;
		public static final int backup_pictures_button    = 0x7f0d0032;
		public static final int boot_button    = 0x7f0d002f;
		public static final int shutdown_button    = 0x7f0d0030;
		public static final int waitClosePC    = 0x7f0d0034;
		public static final int tishiClosePc    = 0x7f0d0033;
		public static final int showclosepctextinfo    = 0x7f0d0035;
		public static final int cancel_close_PC    = 0x7f0d0037;
		public static final int tv_message    = 0x7f0d0110;
		
		public static final int kp_login_title = 0x7f0d0087;
		public static final int kp_login_title_register = 0x7f0d0088;
		public static final int button_login = 0x7f0d0091;
		public static final int verText = 0x7f0d008f;
		public static final int verImg = 0x7f0d0090;
		public static final int open_setting  = 0x7f0d00c4;
		public static final int relativelayout_username  = 0x7f0d008a;
		public static final int relativelayout_password  = 0x7f0d008c;
	    public static final int yiindaoBut                 = 0x7f0d0086;
	    public static final int skipimpage                 = 0x7f0d0085;
	    public static final int myslideview                 = 0x7f0d0084;
	    public static final int open_setting2               = 0x7f0d0139;
	    public static final int otherfilebzlayout        = 0x7f0d007d;
	    public static final int other_gridview             = 0x7f0d0077;
	    public static final int collbackButton             = 0x7f0d0078;
	    public static final int liststyle                  = 0x7f0d0076;
	    public static final int cb_select                  = 0x7f0d005d;
	    public static final int cb_selectall               = 0x7f0d005e;
         
	    public static final int iv_img                   = 0x7f0d00c2;
	    public static final int collbackButton_list                   = 0x7f0d007b;
	    public static final int UnselectAllButtonmusic                   = 0x7f0d00b4;
	    public static final int SelectAllButtonmusic                   = 0x7f0d00b3;
	    public static final int UploadButtonvideo_list                   = 0x7f0d012c;
	    public static final int UnselectAllButtonvideo_list                   = 0x7f0d012a;
	    public static final int SelectAllButtonvideo_list                   = 0x7f0d0129;
		
	    public static final int pull_down_view                   = 0x7f0d0009;
	    public static final int pulldown_header_text                   = 0x7f0d00d4;
	    public static final int pulldown_header_loading                   = 0x7f0d00d3;
	    public static final int pulldown_header_arrow                   = 0x7f0d00d2;
	    public static final int pulldown_footer_text                   = 0x7f0d00d0;
	    public static final int pulldown_footer_loading                   = 0x7f0d00d1;
	    public static final int headinfo                   = 0x7f0d00d9;
	    public static final int tv_empty                   = 0x7f0d00f0;
	  //同步日志	
	    public static final int SyncLogListView = 0x7f0d00f6;
	    /**login*/
	    public static final int login_user_input = 0x7f0d0113;
	    public static final int login_password_input = 0x7f0d0115;
	    public static final int login_button_regist = 0x7f0d00d7;
	    public static final int login_button_back = 0x7f0d00d8;
	    
	    public static final int edittext_username=0x7f0d008b;
	    public static final int edittext_password=0x7f0d008d;
	    public static final int relativelayout_verCode=0x7f0d008e;
	    public static final int weibo=0x7f0d0118;
	    public static final int vdisk_user_login=0x7f0d0117;
	    public static final int vdisk_user_register=0x7f0d0119;
	    public static final int spinner_2=0x7f0d011c;
	    public static final int reg_info1=0x7f0d011a;
	    public static final int reg_info2=0x7f0d011b;
	    public static final int reg_information=0x7f0d011f;
	    public static final int reg_info3=0x7f0d011d;
	    public static final int reg_info4=0x7f0d011e;
	    public static final int reg_info5=0x7f0d0120;
	    public static final int password_edit =0x7f0d0116;
	    public static final int username_edit =0x7f0d0114;
	    public static final int indicator=0x7f0d010f;
	    public static final int vdiskItemIcon=0x7f0d0111;
		
		public static final int menu_exit = 0x7f0d00eb;
		
		public static final int ItemChecked = 0x7f0d00ce;
		public static final int ItemImage_list = 0x7f0d0081;
		public static final int ItemTextName = 0x7f0d0082;
		public static final int ItemTitle = 0x7f0d002d;
		public static final int ItemUploaded = 0x7f0d00cf;
		public static final int NewDirButton = 0x7f0d0071;
		public static final int SelectAllButtonvideo = 0x7f0d0124;
		public static final int action_settings = 0x7f0d013a;
		public static final int kp_back = 0x7f0d009d;
		public static final int kp_gridview = 0x7f0d0099;
		public static final int login_to_register = 0x7f0d00a9;
		public static final int muicimagestyle = 0x7f0d0039;
		public static final int register_user_id = 0x7f0d00d5;
		public static final int register_user_password = 0x7f0d00d6;
		public static final int tv_text = 0x7f0d00c3;
		public static final int videoListstyle = 0x7f0d0122;
		public static final int video_gridview = 0x7f0d0123;
	}
	
	public static final class layout {
		public static final int tab_indicator = 0x7f030042;
		
			public static final int main = 0x7f030025;
			public static final int update = 0x7f030043;
			public static final int menu = 0x7f030026;
	
			public static final int downloadshujutong=0x7f030016;
			public static final int downloadprogress=0x7f030015;
			
			public static final int  contactsreceive = 0x7f030012;
			public static final int  contactsadapter = 0x7f030011;
	
			public static final int register = 0x7f030032;
			
			public static final int fileitem = 0x7f03001a;
			
			public static final int syncml = 0x7f030041;
			
			public static final int synclog = 0x7f03003f;
			
		public static final int chat = 0x7f030005;
		public static final int chatmain = 0x7f03000b;
		public static final int chatmain_item = 0x7f03000c;
		public static final int chat_item_right = 0x7f030007;
		public static final int chat_item_left = 0x7f030006;
		public static final int chat_more = 0x7f030008;
		public static final int chat_talk = 0x7f030009;
		public static final int chatlogin = 0x7f03000a;
		
		public static final int computeritem = 0x7f03000e;
		public static final int computer = 0x7f03000d;
		public static final int download  = 0x7f030013;
		public static final int videoitem_list = 0x7f03004b;
		public static final int videoitem = 0x7f03004a;
		public static final int picture = 0x7f03002d;
		public static final int fileitem_list = 0x7f03001b;
		public static final int file = 0x7f030017;
		public static final int file_other_list = 0x7f030019;
		public static final int file_other = 0x7f030018;
		public static final int downloaditem = 0x7f030014;
		public static final int album_picture = 0x7f030002;
		public static final int musicitem_list = 0x7f03002a;
		public static final int musicitem = 0x7f030029;
		public static final int album_music = 0x7f030001;
	    public static final int resfile_list = 0x7f030033;
	    public static final int video_list = 0x7f030049;
	    public static final int video = 0x7f030048;
	    public static final int album_video = 0x7f030003;
	    public static final int resfileitem = 0x7f030034;
	    public static final int sendfileprogress = 0x7f030035;
	    public static final int contacts=0x7f030010;
	    public static final int music = 0x7f030027;
	    public static final int music_list = 0x7f030028;
	    
	    public static final int shujutonglogo = 0x7f030036;
	    
	    public static final int local_client_list = 0x7f030023;
	    public static final int kp_dropdown_item_1line = 0x7f03001e;
	    public static final int wifi_state = 0x7f03004c;
	    
	    public static final int open_wifi = 0x7f03002c;
		
	    /*sybedor*/
	    public static final int kp_activity_login = 0x7f03001d;
	    public static final int kp_main = 0x7f030021;
	    public static final int kp_upload = 0x7f030022;
	    public static final int kp_fileitem = 0x7f03001f;
	    public static final int kp_imagedialog = 0x7f030020;
	    
	  	public static final int netdrive_item = 0x7f03002b;
	  	public static final int skydrive_main = 0x7f03003d;
	  	public static final int skydrive_list_item = 0x7f03003b;
	  	public static final int skydrive_file_explorer = 0x7f030038;
	  	public static final int skydrive_create_folder = 0x7f030037;
	  	public static final int skydrive_login = 0x7f03003c;
	  	public static final int skydrive_menu = 0x7f03003e;
	  	public static final int skydrive_file_picker = 0x7f030039;
	    
	  	public static final int vdisk_main = 0x7f030046;
	  	public static final int vdisk_fileitem = 0x7f030044;
	  	public static final int vdisk_register = 0x7f030047;
	  	public static final int vdisk_login = 0x7f030045;
	  	
    	public static final int skydrive_file_picker_list_item = 0x7f03003a;
    	
	    public static final int album = 0x7f030000;
	    public static final int albumitem = 0x7f030004;
	    public static final int confirmdialog = 0x7f03000f;
	    public static final int impsystempage = 0x7f03001c;
	    public static final int login = 0x7f030024;
	    public static final int pictureitem = 0x7f03002e;
	    public static final int pulldown_footer = 0x7f03002f;
	    public static final int pulldown_header = 0x7f030030;
	    public static final int pulldown_item = 0x7f030031;
	    public static final int synclogitem = 0x7f030040;
	}

	public static final class string{
		public static final int app_name=0x7f0a0000;
		public static final int market=0x7f0a0001;
		public static final int auto_update=0x7f0a0003;
		public static final int call=0x7f0a0006;
		public static final int sms=0x7f0a0080;
		public static final int contacts=0x7f0a000f;
		public static final int filesavepoint = 0x7f0a002d;
		public static final int register=0x7f0a0069;
		
		public static final int no_account_and_register_now=0x7f0a0055;
		public static final int refresh=0x7f0a0066;
		public static final int recent=0x7f0a0065;
		public static final int my_documents=0x7f0a004d;
		public static final int desktop=0x7f0a0015;
		public static final int default_user_name=0x7f0a0014;
		public static final int default_pwd=0x7f0a0013;	
		public static final int toast_pwd_valid=0x7f0a0099;
		public static final int toast_username_valid=0x7f0a009f;
		public static final int toast_username_exist=0x7f0a009e;
		public static final int toast_register_success=0x7f0a009a;
		public static final int toast_login_success=0x7f0a0095;
		public static final int toast_login_error=0x7f0a0094;
		public static final int toast_network_error=0x7f0a0096;
		public static final int toast_backup_success=0x7f0a008f;
		public static final int toast_backup_error=0x7f0a008e;		
		public static final int toast_feedback_success=0x7f0a0091;
		public static final int toast_feedback_false=0x7f0a0090;
		public static final int toast_sync_success=0x7f0a009d;
		public static final int toast_log_null=0x7f0a0093;
		public static final int toast_is_empty=0x7f0a0092;
		public static final int toast_suggestion_isnull=0x7f0a009c;
		public static final int toast_service_unavailable=0x7f0a009b;		
		public static final int toast_operation_failed=0x7f0a0098;
		public static final int toast_version_is_new=0x7f0a00a0;		
		public static final int dialog_message_exitconfirm=0x7f0a0019;
		public static final int dialog_message_logoutconfirm=0x7f0a001a;
		public static final int dialog_message_nobooter=0x7f0a001b;
		public static final int dialog_yes=0x7f0a001e;
		public static final int dialog_no=0x7f0a001c;
		public static final int dialog_title=0x7f0a001d;
		public static final int version=0x7f0a00b6;
		public static final int analysising_local_data=0x7f0a00b7;
		public static final int update_message=0x7f0a00a3;
		
		public static final int menu_feedback=0x7f0a0048;
		public static final int menu_update=0x7f0a004c;
		public static final int menu_about=0x7f0a0046;
		public static final int menu_setting=0x7f0a004b;
		public static final int menu_login=0x7f0a004a;
		public static final int menu_logout=0x7f0a0049;
		public static final int setting_device_name=0x7f0a007b;
		public static final int feed_back=0x7f0a0029;
		public static final int company_name=0x7f0a000d;
		
		public static final int local_contacts=0x7f0a003b;
		public static final int net_contacts=0x7f0a004f;
		public static final int local_sms=0x7f0a003c;
		public static final int net_sms=0x7f0a0050;
		public static final int local_call=0x7f0a003a;
		public static final int net_call=0x7f0a004e;
		public static final int manual_sync=0x7f0a0044;
		public static final int no_computer_binding=0x7f0a0056;
		public static final int last_sync_at=0x7f0a0037;	
		public static final int toast_open_window=0x7f0a0097;
		public static final int manual_sync2 = 0x7f0a0045;
		public static final int no_data_need_update=0x7f0a00b8;
		
		public static final int discovery_device_hot=0x7f0a001f;		
		public static final int device_netstorage=0x7f0a0017;
		public static final int device_setting=0x7f0a0018;
		public static final int device_function=0x7f0a0016;
		public static final int new_dir=0x7f0a0051;
		public static final int upload_file=0x7f0a00a6;
		public static final int open_dir=0x7f0a0063;
		public static final int go_parent_dir=0x7f0a0030;
		public static final int downloadfile_window=0x7f0a0026;
		public static final int down_loading=0x7f0a0022;
		public static final int down_load_Ok=0x7f0a0020;
		public static final int down_load_error=0x7f0a0021;
		public static final int open_conn=0x7f0a0062;
		public static final int logining=0x7f0a00c3;
		public static final int conn_error=0x7f0a000e;
		public static final int upload_file_title=0x7f0a00a8;
		public static final int upload_file_inprocess=0x7f0a00a7;
		public static final int load_data_inprocess=0x7f0a0039;
		public static final int upload_music_inprocess=0x7f0a00a9;
		public static final int upload_ticker=0x7f0a00c1;
		
		public static final int upload_video_inprocess=0x7f0a00b1;
		public static final int upload_video_title=0x7f0a00b2;
		public static final int resfile_OK=0x7f0a006f;
		public static final int manage_file=0x7f0a0043;
		public static final int fileLengthInfo=0x7f0a002a;
		public static final int collback_Dir_activity=0x7f0a000c;
		public static final int select_all=0x7f0a0072;
		public static final int unselect_all=0x7f0a00a2;
		public static final int downloadpctext=0x7f0a0028;		
		public static final int sync_mode_cancel=0x7f0a0083;
		public static final int file_download_cancel=0x7f0a002b;
		public static final int backup_files_to_computer=0x7f0a0004;
		public static final int close_PC_ing = 0x7f0a000b;
		public static final int closePC_OK = 0x7f0a000a;
		
		public static final int jsrm = 0x7f0a0036;
		
		public static final int sending_contacts = 0x7f0a007a;
		public static final int send_success = 0x7f0a0076;
		public static final int contactsinvoker_faild = 0x7f0a0010;
		public static final int send_contacts_foryou = 0x7f0a0075;
		public static final int sendfailde = 0x7f0a0077;
		public static final int login_inprogress=0x7f0a0042;
		
		public static final int nonemicinfo = 0x7f0a005b;
		public static final int nonepicinfo = 0x7f0a005c;
		public static final int nonevideoinfo = 0x7f0a005d;
		public static final int nonecontacts= 0x7f0a005a;
		public static final int receive_contacts_success= 0x7f0a0064;
		
		public static final int resfile_message=0x7f0a0070;
		public static final int resfilenow=0x7f0a0071;
		public static final int refuseres=0x7f0a0067;
		public static final int sync_process_inprogress=0x7f0a0086;
		public static final int sync_process_title=0x7f0a0087;
		public static final int updating_version_data=0x7f0a00bc;
		public static final int syncnization_callog=0x7f0a0088;
		public static final int syncnization_contacts=0x7f0a0089;
		public static final int syncnization_sms=0x7f0a008b;
		public static final int tab_devicemanager2=0x7f0a008c;
		public static final int tab_syncnization=0x7f0a008d;
		public static final int file_not_exits_or_length_zero=0x7f0a002c;
		
		public static final int login_failure_network_error=0x7f0a0041;		 
		public static final int sendError=0x7f0a0073;
		public static final int sendfileError=0x7f0a0078;
		public static final int fromServer=0x7f0a002f;
		public static final int fromClient=0x7f0a002e;
		public static final int twoWay=0x7f0a00a1;
		public static final int syncnization_setting=0x7f0a008a;
		
		public static final int dir_previous_page=0x7f0a0052;
		public static final int dir_next_page=0x7f0a0053;
		
		public static final int cancelresfile=0x7f0a0008;
		public static final int successresfile=0x7f0a0082;
		public static final int startshujutong=0x7f0a0081;
		public static final int shujutong_downLoad=0x7f0a007c;
		
		public static final int remarksText=0x7f0a006e;
		public static final int downloadpcaddress=0x7f0a0027;
		
		public static final int notfoundsd=0x7f0a005e;
		public static final int skipydpage=0x7f0a007f;	
		
		public static final int imgstyle=0x7f0a0031;
		public static final int liststyle=0x7f0a0038;
		
		public static final int sync_process_hint_fromserver=0x7f0a0085;
		public static final int server_return_error=0x7f0a00ba;
		public static final int uploading_data_to_server=0x7f0a00b9;
		public static final int updating_version_data_ok=0x7f0a00be;
		public static final int operator_progress=0x7f0a00bb;
		public static final int sync_processing=0x7f0a00bd;
		
		public static final int login = 0x7f0a0040;
		public static final int register_only_email = 0x7f0a00c7;
		public static final int textview_qqlogin = 0x7f0a00c6;
		public static final int standard_edition = 0x7f0a00c0;
	    public static final int professional_edition = 0x7f0a00bf;
	    public static final int i_am_sybedor_user = 0x7f0a00c5;		
		public static final int nowifiInfo_title = 0x7f0a0061;
		public static final int accept = 0x7f0a0002;
		public static final int no_musicfiles = 0x7f0a0057;
		public static final int no_picturefiles = 0x7f0a0058;
		public static final int no_videofiles = 0x7f0a0059;	
	 public static final int use_sybedor_first_time = 0x7f0a00c4;
	 public static final int user_login = 0x7f0a00b3;
	 public static final int user_name = 0x7f0a00b4;
	 public static final int user_pwd = 0x7f0a00b5;
	 public static final int textview_username = 0x7f0a00c8;
	 public static final int textview_password = 0x7f0a00c9;
	 public static final int textview_verCode = 0x7f0a00ca;
	 public static final int register_back = 0x7f0a006b;
	 
	 public static final int title_select_login = 0x7f0a00cc;
	public static final int title_login = 0x7f0a00cd;
	public static final int title_register = 0x7f0a00ce;
	public static final int press_register_agree_legal = 0x7f0a00cb;
	
	public static final int action_settings = 0x7f0a00c2;
	public static final int boot_computer = 0x7f0a0005;
	public static final int cancel_sendfile = 0x7f0a0007;
	public static final int close = 0x7f0a0009;
	public static final int contatsORsmsORcolllogfailed = 0x7f0a0011;
	public static final int contsta_last_sync_at = 0x7f0a0012;
	public static final int download_file_cancel = 0x7f0a0023;
	public static final int download_manage = 0x7f0a0024;
	public static final int download_ticker = 0x7f0a0025;
	public static final int importsimcontats = 0x7f0a0032;
	public static final int importsimcontats_inprocess = 0x7f0a0033;
	public static final int importsimcontats_inprocess_hint = 0x7f0a0034;
	public static final int importsimcontats_inprocess_result = 0x7f0a0035;
	public static final int log_data = 0x7f0a003d;
	public static final int log_date = 0x7f0a003e;
	public static final int log_status = 0x7f0a003f;
	public static final int menu_clear_downloadtask = 0x7f0a0047;
	public static final int new_user_register = 0x7f0a0054;
	public static final int notlogin = 0x7f0a005f;
	public static final int notresfile = 0x7f0a0060;
	public static final int registe_server_link = 0x7f0a0068;
	public static final int registerLogin = 0x7f0a006a;
	public static final int reglianinfo = 0x7f0a006c;
	public static final int remark = 0x7f0a006d;
	public static final int send_contacts = 0x7f0a0074;
	public static final int sendfile_ticker = 0x7f0a0079;
	public static final int shutdown_computer = 0x7f0a007d;
	public static final int shutdown_computermessage = 0x7f0a007e;
	public static final int sync_process_hint_fromclient = 0x7f0a0084;
	public static final int upload_Musics = 0x7f0a00a4;
	public static final int upload_Videos = 0x7f0a00a5;
	public static final int upload_music_title = 0x7f0a00aa;
	public static final int upload_pictures = 0x7f0a00ab;
	public static final int upload_pictures_hint = 0x7f0a00ac;
	public static final int upload_pictures_hint3 = 0x7f0a00ad;
	public static final int upload_pictures_hint4 = 0x7f0a00ae;
	public static final int upload_pictures_inprocess = 0x7f0a00af;
	public static final int upload_pictures_title = 0x7f0a00b0;
	}
	
	
	public static final class xml {
		public static final int systemsetting=0x7f050000;

	}
}

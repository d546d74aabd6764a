package cn.sybedor.sdk;

/**
 * 资源ID
 */
public final class R {
	
	public static final class attr {}
	
	public static final class drawable {
		public static final int kp_button_pressed = 0x7F020000;
		public static final int kp_divider = 0x7F020001;
		public static final int kp_extend = 0x7F020002;
		public static final int kp_first_time_bg_normal = 0x7F020003;
		public static final int kp_login_edittext_focused = 0x7F020004;
		public static final int kp_login_edittext_normal = 0x7F020005;
		public static final int kp_login_title = 0x7F020006;
		public static final int kp_qq_icon = 0x7F020007;
		public static final int kp_qq_login_bg_normal = 0x7F020008;
		public static final int kp_register_button = 0x7F020009;
		public static final int kp_selector_button = 0x7F02000A;
		public static final int kp_selector_button_white = 0x7F02000B;
		public static final int kp_selector_edittext_background = 0x7F02000C;
	}
	
	public static final class color {		
		public static final int color_background = 0x7F050000;
	}
	
	public static final class layout {
		public static final int kp_activity_login = 0x7F030000;
		public static final int kp_dropdown_item_1line = 0x7F030001;
	}
	
	public static final class id {
		public static final int kp_login_title = 0x7F070000;
		public static final int kp_login_title_register = 0x7F070001;
		public static final int relativelayout_username = 0x7F070003;
		public static final int edittext_username = 0x7F070004;
		public static final int relativelayout_password = 0x7F070005;
		public static final int edittext_password = 0x7F070006;
		public static final int relativelayout_verCode = 0x7F070007;
		public static final int verText = 0x7F070008;
		public static final int verImg = 0x7F070009;
		public static final int button_login = 0x7F07000A;
		public static final int activity_login_register_id_title = 0x7F070002;
		
		public static final int activity_select_login_layout = 0x7F07000C;
		public static final int activity_select_login_qqlogin = 0x7F07000D;
		
		public static final int activity_login_register_id_legal = 0x7F07000B;
	}
	
	public static final class array {
		public static final int array_suppotedmail = 0x7F040000;
	}
	
	public static final class string {
		public static final int use_sybedor_first_time = 0x7F060000;
		public static final int i_am_sybedor_user = 0x7F060001;
		public static final int textview_qqlogin = 0x7F060002;
		public static final int register_only_email = 0x7F060003;
		public static final int textview_username = 0x7F060004;
		public static final int textview_password = 0x7F060005;
		public static final int textview_verCode = 0x7F060006;
		public static final int login = 0x7F060007;
		public static final int register = 0x7F060008;
		public static final int press_register_agree_legal = 0x7F060009;
		
		public static final int title_select_login = 0x7F06000A;
		public static final int title_login = 0x7F06000B;
		public static final int title_register = 0x7F06000C;
	}

	
}

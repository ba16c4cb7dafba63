package com.quavonix.sphermobile;

/**
 * Android 자원(Resource)의 정수형(int) ID 레퍼런스를 관리하는 클래스입니다.
 */
public final class R {

    private R() {}

    /** 
     * 뷰 ID입니다.
     */
    public static final class id {
        public static int content_view = 0x7f080076;
        public static int splash_wrapper = 0x7f080182;
        public static int root_container = 0x7f08015b;
        public static int dialog_title_text = 0x7f08008e;
        public static int dialog_msg_text = 0x7f08008d;
        public static int dialog_action_btn = 0x7f08008b;

        private id() {}
    }

    /** 
     * 레이아웃 ID입니다.
     */
    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int layout_splash = 0x7f0b0033;
        public static int dialog_no_internet = 0x7f0b0030;

        private layout() {}
    }

    /** 
     * 애니메이션 ID입니다.
     */
    public static final class anim {
        public static int bounce = 0x7f01000c;

        private anim() {}
    }

    /** 
     * 드로어블 ID입니다.
     */
    public static final class drawable {
        public static int dialog_background = 0x7f07009e;
        public static int splash_background = 0x7f070100;
        public static int button_background = 0x7f070085;
        public static int app_icon = 0x7f07007a;
        public static int ic_launcher_background = 0x7f0700ab;
        public static int ic_launcher_foreground = 0x7f0700ac;

        private drawable() {}
    }

    /** 
     * 문자열 ID입니다.
     */
    public static final class string {
        public static int app_title = 0x7f0f001c;
        public static int no_internet_header = 0x7f0f00b6;
        public static int no_internet_desc = 0x7f0f00b5;
        public static int confirm_text = 0x7f0f0041;
        public static int retry_action = 0x7f0f00c7;

        private string() {}
    }

    /** 
     * 스타일 ID입니다.
     */
    public static final class style {
        public static int Theme_Chameleon_Splash = 0x7f100222;
        public static int Theme_Chameleon_App = 0x7f100221;

        private style() {}
    }

    /** 
     * XML 자원 ID입니다.
     */
    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {}
    }

    /** 
     * 색상 ID입니다.
     */
    public static final class color {
        public static int white = 0x7f05031f;
        public static int black = 0x7f050021;
        public static int cyan_200 = 0x7f05003f;
        public static int cyan_700 = 0x7f050040;
        public static int violet_200 = 0x7f05031c;
        public static int violet_500 = 0x7f05031d;
        public static int violet_700 = 0x7f05031e;
        public static int popup_bg = 0x7f050305;
        public static int popup_accent = 0x7f050303;
        public static int dialog_text_color = 0x7f050067;
        public static int launcher_bg = 0x7f050072;
        public static int popup_accent_dark = 0x7f050304;

        private color() {}
    }

    /** 
     * 런처 아이콘 ID입니다.
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }
}
